/*
 * Settings screen backed by preference XML, with a text-to-speech language list and a verse
 * reminder scheduler. onCreate loads the preferences, starts a TTS engine whose onInit fills the
 * language list, and wires the time row and the subscribe row. A change to the reminder frequency,
 * or a time picked in the dialog, reschedules the reminder through AppUtils. The frequency codes
 * are "0", "1" and "2", and the time comes from verTime or from the picker. The engine is created
 * in onCreate and shut down in onDestroy.
 */
package audio.bible.offline;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Settings extends PreferenceActivityBase implements
        TimePickerDialog.OnTimeSetListener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        TextToSpeech.OnInitListener {

    /**
     * Read from BiblePreferences in onCreate, 1 when unset.
     */
    int modType;
    TextView toolbarTitle;
    SharedPreferences prefs, defPrefs;
    AppUtils appUtils;
    PreferenceActivityBase activity;
    private AdManager tracker;
    String hourMin;
    ListPreference listPrefDaily, listPrefLang;
    private Context context;
    TextToSpeech tts;

    @Override
    public void onInit(int status) {
        // Runs once the engine has bound. Only locales the engine rates exactly LANG_AVAILABLE are
        // kept, so results such as LANG_COUNTRY_AVAILABLE do not match.
        List<LocaleItem> lang = new ArrayList<>();
        Locale[] locs = Locale.getAvailableLocales();
        for (Locale loc : locs) {
            if (tts != null && tts.isLanguageAvailable(loc) == TextToSpeech.LANG_AVAILABLE) {
                // Upper-cases only the first character of the display name and leaves the rest as
                // the platform returns it.
                String displayName = String.valueOf(loc.getDisplayName()).substring(0, 1).toUpperCase() + String.valueOf(loc.getDisplayName()).substring(1);
                lang.add(new LocaleItem(loc.toLanguageTag(), displayName));
            }
        }
        // Sorting goes through byName, because LocaleItem's own compareTo gives 0 for every pair.
        Collections.sort(lang, LocaleItem.byName);
        CharSequence[] entries = new CharSequence[lang.size()];
        CharSequence[] entryCodes = new CharSequence[lang.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = lang.get(i).displayName;
            entryCodes[i] = lang.get(i).localeTag;
        }
        // With no matching locale, the list keeps whatever entries it already had from the XML.
        if (entries.length > 0) {
            listPrefLang.setEntries(entries);
            listPrefLang.setEntryValues(entryCodes);
            listPrefLang.setPersistent(true);
        }

        // Only when no language has ever been stored is the value set to the tts_lang string
        // resource, so an earlier choice survives each visit.
        if (defPrefs.getString("pref_audio_lang", null) == null) {
            listPrefLang.setValue(getString(R.string.tts_lang));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Seeds the picker with the saved verTime, or with the current hour and minute when nothing is
     * saved or the value reads "0:00". Example: "7:05" splits into hour 7 and minute 5. The dialog
     * opens in 12-hour mode and reports to onTimeSet.
     */
    private void showTimePicker() {
        hourMin = defPrefs.getString("verTime", appUtils.getCurrentHourMinute()[0] + ":" + appUtils.getCurrentHourMinute()[1]);
        if (hourMin.equals("0:00")) {
            hourMin = appUtils.getCurrentHourMinute()[0] + ":" + appUtils.getCurrentHourMinute()[1];
        }
        String parts[] = hourMin.split(":");
        int min = Integer.parseInt(parts[1]);
        int hour = Integer.parseInt(parts[0]);
        new TimePickerDialog(this, 0, this, hour, min, false).show();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default preferences and BiblePreferences are both taken from the application context
        // rather than from the activity.
        context = Bible.getAppContext();
        activity = this;
        appUtils = new AppUtils();
        tracker = new AdManager();
        prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        modType = prefs.getInt("modType", 1);
        defPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // onResume and onPause also register and unregister this listener on the preference
        // screen's own preferences.
        sharedPref.registerOnSharedPreferenceChangeListener(this);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Clears the notification posted under id 3010 each time this screen opens.
            notificationManager.cancel(3010);
        }
        // The third argument names the engine package to bind. onInit reads listPrefLang and
        // defPrefs, which are both assigned in this method.
        tts = new TextToSpeech(this, this, "com.google.android.tts");
        // Any failure while loading the preference XML is swallowed.
        try {
            //noinspection deprecation
            addPreferencesFromResource(R.xml.pref);
        } catch (Exception ignored) {

        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            // Replaces the default title with a custom toolbar layout, whose title view shows the
            // settings string.
            View view = inflater.inflate(R.layout.toolbar, null);
            toolbarTitle = view.findViewById(R.id.toolbar_title);
            ab.setCustomView(view);
            ab.setDisplayShowCustomEnabled(true);
            toolbarTitle.setText(getResources().getString(R.string.settings));
        }

        if (tracker.tracker != null) {
            tracker.tracker.setScreenName("Settings");
        }

        listPrefDaily = (ListPreference) findPreference("pref_daily_verses");
        listPrefLang = (ListPreference) findPreference("pref_audio_lang");

        // Returning false from this click handler leaves the preference's default click handling
        // in place after the picker opens.
        Preference button = findPreference("btnDateFilter");
        button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @TargetApi(11)
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showTimePicker();
                return false;
            }
        });

        Preference subs = findPreference("pref_subscribe");
        subs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @TargetApi(11)
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Logs the tap and then opens Subscription. Returning true marks the click as
                // handled.
                tracker.trackEvent("Preferences", "Button", "Subscribe");
                Intent intent = new Intent(Settings.this, Subscription.class);
                startActivity(intent);
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops any utterance before releasing the engine, ahead of the activity's own teardown.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the frequency key reacts. Any other change, including a new language, is ignored
        // here.
        if (key.equals("pref_daily_verses")) {
            if (listPrefDaily != null) {
                hourMin = sharedPreferences.getString("verTime", appUtils.getCurrentHourMinute()[0] + ":" + appUtils.getCurrentHourMinute()[1]);
                // A stored "0:00" counts as unset and is replaced by the current time, the same
                // rule showTimePicker uses.
                if (hourMin.equals("0:00")) {
                    hourMin = appUtils.getCurrentHourMinute()[0] + ":" + appUtils.getCurrentHourMinute()[1];
                }
                String parts[] = hourMin.split(":");
                int min = Integer.parseInt(parts[1]);
                int hour = Integer.parseInt(parts[0]);
                // "0" means daily, "1" weekly and "2" never. Any other value leaves selected at
                // -1, so nothing is scheduled or logged.
                String frequency = listPrefDaily.getValue();
                int selected = -1;
                switch (frequency) {
                    case "0":
                        selected = 0;
                        break;
                    case "1":
                        selected = 1;
                        break;
                    case "2":
                        selected = 2;
                        break;
                }
                switch (selected) {
                    case 0:
                        // The time is rebuilt without zero padding, so hour 7 and minute 5 are
                        // passed as "7:5".
                        appUtils.scheduleVerseReminder(hour + ":" + min, "day");
                        tracker.trackEvent("Alarm", "Set", "day");
                        break;
                    case 1:
                        appUtils.scheduleVerseReminder(hour + ":" + min, "week");
                        tracker.trackEvent("Alarm", "Set", "week");
                        break;
                    case 2:
                        tracker.trackEvent("Alarm", "Set", "never");
                        appUtils.scheduleVerseReminder(hour + ":" + min, "never");
                        break;
                }
            }
        }
    }

    /**
     * Pairs a BCP 47 language tag with the display name shown in the language list.
     */
    static class LocaleItem implements Comparable {
        public static Comparator<LocaleItem> byName = new Comparator<LocaleItem>() {
            @Override
            public int compare(LocaleItem o1, LocaleItem o2) {
                String name1 = o1.getDisplayName().toUpperCase();
                String name2 = o2.getDisplayName().toUpperCase();
                return name1.compareToIgnoreCase(name2);
            }
        };
        private String localeTag;
        private String displayName;

        LocaleItem(String localeTag, String name) {
            this.localeTag = localeTag;
            this.displayName = name;
        }

        public int compareItem(LocaleItem o1) {
            return 0;
        }

        public String getDisplayName() {
            return displayName;
        }

        @Override
        public int compareTo(Object another) {
            return compareItem((LocaleItem) another);
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Uses the picked time with the current frequency: "0" schedules daily and "1" weekly,
        // while "2" or any other value schedules nothing. Example: 18 and 30 with "1" schedules
        // "18:30" weekly.
        if (listPrefDaily.getValue().equals("0")) {
            appUtils.scheduleVerseReminder(hourOfDay + ":" + minute, "day");
            return;
        }
        if (listPrefDaily.getValue().equals("1")) {
            appUtils.scheduleVerseReminder(hourOfDay + ":" + minute, "week");
        }
    }
}
