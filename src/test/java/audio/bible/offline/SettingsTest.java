/*
 * Robolectric tests of the Settings screen and of the daily verse it schedules. The reminder time
 * is kept as "h:mm" under verTime in the default shared preferences, not in BiblePreferences, and
 * listPrefDaily picks daily, weekly or none. Each choice is checked through Robolectric's alarm
 * manager, which must hold one repeating alarm aimed at Kingdom. Languages come from the
 * text-to-speech engine once its init listener is called by hand, and the chosen code must reach
 * the engine of a later Verses screen. The last test fires the alarm and follows the notification
 * to Verses and its action to Thing.
 */
package audio.bible.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.ListAdapter;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Settings (daily verse, its time, the reading language, Subscribe) and the daily verse itself. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    private ShadowAlarmManager alarms;
    private SharedPreferences defaults;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        defaults = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() throws Exception {
        Host.settleLoaders();
    }

    private Settings settings() {
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    /**
     * Finds each root item whose key matches and clicks it at its adapter position, as a tap on
     * the list would.
     */
    private void tap(Settings settings, String key) {
        ListAdapter items = settings.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (key.equals(((Preference) items.getItem(i)).getKey())) {
                settings.getPreferenceScreen().onItemClick(null, null, i, 0);
            }
        }
    }

    private void assertAlarm(long interval, int hour, int minute) {
        // Each setting replaces the earlier alarm, so exactly one may be scheduled.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(interval, alarm.interval);
        // The hour and minute are read in the device's time zone.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        // The alarm's pending intent must start Kingdom.
        assertEquals(Kingdom.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dailyOrWeeklySetsTheRepeatingAlarmAtTheStoredTimeAndNeverCancelsIt() {
        // verTime is written before the screen is built, so the alarm uses 7:30.
        defaults.edit().putString("verTime", "7:30").apply();
        Settings settings = settings();
        settings.listPrefDaily.setValue("0");
        assertAlarm(AlarmManager.INTERVAL_DAY, 7, 30);
        // "1" makes it weekly: seven times INTERVAL_DAY, still at 7:30.
        settings.listPrefDaily.setValue("1");
        assertAlarm(AlarmManager.INTERVAL_DAY * 7, 7, 30);
        // "2" leaves no alarm and resets verTime to "0:00".
        settings.listPrefDaily.setValue("2");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals("0:00", defaults.getString("verTime", null));
    }

    @Test
    public void timePickerMovesTheReminder() {
        Settings settings = settings();
        settings.listPrefDaily.setValue("0");
        // The btnDateFilter item opens a TimePickerDialog.
        tap(settings, "btnDateFilter");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 45);
        // Confirming 6:45 moves the daily alarm and stores "6:45", with no leading zero on the
        // hour.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertAlarm(AlarmManager.INTERVAL_DAY, 6, 45);
        assertEquals("6:45", defaults.getString("verTime", null));
    }

    @Test
    public void titledScreenListsTheEnginesLanguagesTheChosenOneReachesTheReaderAndSubscribeOpensSubscription() {
        // Both locales are registered before the screen is built.
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        Settings settings = settings();
        assertEquals(app.getString(R.string.settings), settings.toolbarTitle.getText().toString());
        // The entries are checked after the init listener has been called with SUCCESS.
        shadowOf(settings.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        List<CharSequence> codes = Arrays.asList(settings.listPrefLang.getEntryValues());
        assertTrue(codes.contains("fr") && codes.contains("de"));
        for (CharSequence code : codes) {
            // Every code is fr or de, optionally followed by a dash and more, such as a region.
            assertTrue(code.toString().matches("(fr|de)(-.*)?"));
        }
        // The value stays "en", which is not among the listed codes.
        assertEquals("en", settings.listPrefLang.getValue());
        // The chosen language reaches the engine when a chapter is read
        int swiss = Arrays.asList(settings.listPrefLang.getEntries()).indexOf("French (Switzerland)");
        settings.listPrefLang.setValue(codes.get(swiss).toString());
        Verses verses = Host.verses(Host.versesIntent(1, 1, 2, "Ruth"));
        shadowOf(verses.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The Verses engine gets fr-CH once its own init listener is called.
        assertEquals(new Locale("fr", "CH"), shadowOf(verses.tts).getCurrentLanguage());

        // Tapping pref_subscribe starts Subscription.
        tap(settings, "pref_subscribe");
        assertEquals(Subscription.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alarmPostsTheDailyVerseWhichOpensHighlightedAndItsActionReachesSettings() {
        // The database is opened only to set the mark and is closed before the alarm runs.
        BibleDatabase db = new BibleDatabase(app);
        db.open();
        db.setMark("3", 0);
        db.close();
        // The reminder is scheduled for 8:00 daily and fired at once, and idling the looper lets
        // the notification be posted.
        new AppUtils().scheduleVerseReminder("8:00", "day");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        // The daily verse is posted under id 3010, and its content intent carries Daily 1.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3010);
        Intent read = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(1, read.getIntExtra("Daily", 0));
        Verses verses = Host.verses(read);
        // The row at position Ver is verse Ver, since the header is at 0, and it must be painted
        // colorPrimary.
        assertEquals(app.getResources().getColor(R.color.colorPrimary),
                ((ColorDrawable) Host.row(verses, read.getIntExtra("Ver", 0)).getBackground()).getColor());
        SharedPreferences prefs = Host.prefs();
        // Opening the verse records its chapter under "last" plus the book name, and its book as
        // lastBook.
        assertEquals(String.valueOf(read.getIntExtra("Chap", 0)), prefs.getString("last" + read.getStringExtra("BookName"), null));
        assertEquals(read.getIntExtra("Book", 0), prefs.getInt("lastBook", 0));

        // The first action's intent opens Thing, which then starts Settings.
        Intent thing = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        Thing opened = Robolectric.buildActivity(Thing.class, thing).setup().get();
        assertEquals(Settings.class.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
    }
}
