/*
 * Drives the Verses chapter screen under Robolectric, with "bookTotal" set to 3 before each test:
 * book 1 is Ruth, 2 is Jonah and 3 is John, each with the last chapter 2 that the intents give.
 * Each test builds the screen from Host.versesIntent and reads rows through Host.row. It checks
 * backgrounds, visibility, text and spoken text, and reads the activities started, which
 * nextStarted takes off the application's shadow. Several checks go through Host.until because the
 * adapter fills or refills later. The speech tests swap in SpeakingTts, so null text and
 * isSpeaking behave as they do on a device.
 */
package audio.bible.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VersesTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = Host.prefs();
        // The next-button check from John, book 3, relies on this total of 3.
        prefs.edit().putInt("bookTotal", 3).apply();
    }

    @After
    public void tearDown() throws Exception {
        Host.settleLoaders();
    }

    /**
     * Takes the earliest intent recorded by the application's shadow and drops it from the queue;
     * it returns null when no activity was started, and assertNull relies on that.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * A row whose background is not a ColorDrawable would throw ClassCastException here.
     */
    private int background(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void chapterShowsHeadingsCommentaryNotesMarksAndItalicsAtTheVerse() {
        // "Ver" 3 asks the screen to open at verse 3, and the last assertion expects list position
        // 3 to be selected.
        Verses verses = Host.verses(Host.versesIntent(1, 1, 2, "Ruth").putExtra("Ver", 3));
        assertEquals(4, verses.verseAdapter.getCount());
        View first = Host.row(verses, 1);
        assertEquals("Naomi and Ruth", ((TextView) first.findViewById(R.id.ver_head)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.ver_com).getVisibility());
        TextView note = Host.row(verses, 2).findViewById(R.id.ver_nota);
        assertEquals("Names of the family", note.getText().toString());
        // Row 3 carries a mark, so its background is colorMark, while unmarked row 1 stays
        // colorWhite.
        assertEquals(app.getResources().getColor(R.color.colorMark), background(Host.row(verses, 3)));
        assertEquals(app.getResources().getColor(R.color.colorWhite), background(first));
        View fourth = Host.row(verses, 4);
        assertEquals(Typeface.ITALIC, ((TextView) fourth.findViewById(R.id.ver_texto)).getTypeface().getStyle());
        assertTrue(((TextView) fourth.findViewById(R.id.ver_com)).getText().toString().contains("John 1:4"));
        assertEquals(3, verses.listView.getSelectedItemPosition());
    }

    /**
     * Sends down, move and up at 0, 20 and 40 ms with y held at 300. For example, 600 to 100 moves
     * 500 px left in 40 ms, which is fast enough to count as a fling.
     */
    private void fling(View view, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    /**
     * An int extra that is missing reads as 0 and fails the check.
     */
    private void assertOpened(int book, int chap, int lastChap, String name) {
        Intent intent = nextStarted();
        assertEquals(Verses.class.getName(), intent.getComponent().getClassName());
        assertEquals(book, intent.getIntExtra("Book", 0));
        assertEquals(chap, intent.getIntExtra("Chap", 0));
        assertEquals(lastChap, intent.getIntExtra("againSt", 0));
        assertEquals(name, intent.getStringExtra("BookName"));
    }

    @Test
    public void buttonsAndSwipesMoveAcrossBooksAndStopAtTheEnds() {
        prefs.edit().putBoolean("meaneStsed", true).apply();
        Verses ruth1 = Host.verses(Host.versesIntent(1, 1, 2, "Ruth"));
        // "Previous" on chapter 1 of book 1 has nowhere to go and starts nothing.
        ruth1.prevButton.performClick();
        assertNull(nextStarted());
        ruth1.nextButton.performClick();
        assertOpened(1, 2, 2, "Ruth");
        // "Next" also stores the new chapter as a string under "last" followed by the book name,
        // here "lastRuth" = "2".
        assertEquals("2", prefs.getString("lastRuth", null));

        // A leftward swipe on Ruth 2 opens Jonah 1, the next book, and a rightward swipe on Jonah
        // 1 opens Ruth 2. After a swipe the name comes from Host.bookName, not from the literal.
        fling(Host.verses(Host.versesIntent(1, 2, 2, "Ruth")).listView, 600, 100);
        String jonah = Host.bookName("Jonah");
        assertOpened(2, 1, 2, jonah);
        fling(Host.verses(Host.versesIntent(2, 1, 2, jonah)).listView, 100, 600);
        assertOpened(1, 2, 2, Host.bookName("Ruth"));

        // "Next" on chapter 2 of 2 in book 3 of 3 starts nothing.
        Host.verses(Host.versesIntent(3, 2, 2, "John")).nextButton.performClick();
        assertNull(nextStarted());
    }

    @Test
    public void tappingAnUnmarkedVerseMarksItWithTheSheetsColourAndTappingAgainRemovesIt() {
        Verses verses = Host.verses(Host.versesIntent(1, 1, 2, "Ruth"));
        View row = Host.row(verses, 1);
        // A tap on an unmarked row opens a colour sheet; picking blue closes the sheet and turns
        // the row earnEstly.
        verses.listView.performItemClick(row, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.blue).performClick();
        int blue = app.getResources().getColor(R.color.earnEstly);
        Host.until(() -> background(Host.row(verses, 1)) == blue);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A second tap on the now-marked row clears it to white with no sheet. The context item
        // "mark" on row 3, which is marked in the data, also clears it.
        verses.listView.performItemClick(Host.row(verses, 1), 1, 1);
        int white = app.getResources().getColor(R.color.colorWhite);
        Host.until(() -> background(Host.row(verses, 1)) == white);
        verses.onContextItemSelected(Host.contextItem(R.id.mark, Host.row(verses, 3), 3));
        Host.until(() -> background(Host.row(verses, 3)) == white);
    }

    @Test
    public void footerButtonsHideNotesAndCommentary() {
        ActivityController<Verses> controller = Robolectric.buildActivity(Verses.class, Host.versesIntent(1, 1, 2, "Ruth")).setup();
        controller.get().notesButton.performClick();
        // The adapter is checked for null because the button click reloads the chapter, and the
        // condition reads the activity again each time it is tried.
        Host.until(() -> controller.get().verseAdapter != null && controller.get().verseAdapter.getCount() == 4);
        assertFalse(prefs.getBoolean("showNotes", true));
        assertEquals(View.GONE, Host.row(controller.get(), 2).findViewById(R.id.ver_nota).getVisibility());
        controller.get().commentsButton.performClick();
        Host.until(() -> controller.get().verseAdapter != null && controller.get().verseAdapter.getCount() == 4);
        assertEquals(View.GONE, Host.row(controller.get(), 4).findViewById(R.id.ver_com).getVisibility());
    }

    @Test
    public void commentaryLinkOpensTheLinkedBookChapterAndVerse() {
        Verses verses = Host.verses(Host.versesIntent(1, 1, 2, "Ruth"));
        TextView commentary = Host.row(verses, 4).findViewById(R.id.ver_com);
        // The commentary is measured exactly 5000 px wide and then laid out, so that the movement
        // method has a layout to map the touch point onto a character.
        commentary.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        commentary.layout(0, 0, commentary.getMeasuredWidth(), commentary.getMeasuredHeight());
        // The link opens the commentary, so a touch at its start is on it
        long now = SystemClock.uptimeMillis();
        // The ACTION_UP lands one pixel inside the padding's top-left corner, on the first
        // character; onTouchEvent returns true when it handles that touch.
        assertTrue(commentary.getMovementMethod().onTouchEvent(commentary, (Spannable) commentary.getText(), MotionEvent.obtain(now,
                now, MotionEvent.ACTION_UP, commentary.getTotalPaddingLeft() + 1, commentary.getTotalPaddingTop() + 1, 0)));

        // Row 4's commentary holds "John 1:4", so the link opens book 3, chapter 1, with last
        // chapter 2, and stores lastBook 3.
        assertOpened(3, 1, 2, Host.bookName("John"));
        assertEquals(3, prefs.getInt("lastBook", 0));
        // After the chapter is opened, the link method's bookDb must be closed.
        Host.assertClosed(((VerseLinkMethod) commentary.getMovementMethod()).bookDb);
    }

    @Test
    public void searchOfOneLetterShowsTheChapterAndLongerShowsMatchingVerses() {
        Verses verses = Host.verses(Host.versesIntent(1, 1, 2, "Ruth"));
        // "Naomi" filters the chapter down to 2 matching verses, and the one-letter "N" brings
        // back all 4.
        verses.onQueryTextChange("Naomi");
        Host.until(() -> verses.verseAdapter.getCount() == 2);
        verses.onQueryTextChange("N");
        Host.until(() -> verses.verseAdapter.getCount() == 4);
    }

    @Test
    @Config(shadows = SpeakingTts.class)
    public void listensToTheChapterAndToOneVerseAndStops() {
        Verses verses = Host.verses(Host.versesIntent(2, 2, 2, "Jonah"));
        SpeakingTts engine = Shadow.extract(verses.tts);
        // The shadow engine never calls its init listener, so the test calls it with SUCCESS, and
        // English is set after that.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.ENGLISH, engine.getCurrentLanguage());
        // The first click speaks the title "Jonah 2" and then the verse text, 4 texts in all; the
        // second click stops the engine.
        verses.soundButton.performClick();
        assertEquals(Arrays.asList("Jonah 2", "Then Jonah prayed unto the LORD his God out of the fish's belly,"),
                engine.getSpokenTextList().subList(0, 2));
        assertEquals(4, engine.getSpokenTextList().size());
        verses.soundButton.performClick();
        assertTrue(engine.isStopped());

        View row = Host.row(verses, 3);
        // "Listen" on row 3 speaks the reference "Jonah 2 3" as the fifth text, index 4, followed
        // by that row's text.
        verses.onContextItemSelected(Host.contextItem(R.id.listen, row, 3));
        assertEquals("Jonah 2 3", engine.getSpokenTextList().get(4));
        assertEquals(((TextView) row.findViewById(R.id.ver_texto)).getText().toString(), engine.getLastSpokenText());
    }

    @Test
    @Config(shadows = SpeakingTts.class)
    public void returningToTheChapterKeepsAReadingEngineAndElseShutsItDownForANewOne() {
        ActivityController<Verses> controller = Robolectric.buildActivity(Verses.class, Host.versesIntent(2, 2, 2, "Jonah")).setup();
        Host.until(() -> controller.get().verseAdapter.getCount() > 0);
        TextToSpeech first = controller.get().tts;
        // Pause and resume with nothing spoken shut the first engine down and make a new one; once
        // the second engine is speaking, pause and resume keep it.
        controller.pause().resume();
        assertTrue(shadowOf(first).isShutdown());
        TextToSpeech second = controller.get().tts;
        shadowOf(second).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        controller.get().soundButton.performClick();
        controller.pause().resume();
        assertSame(second, controller.get().tts);
        assertFalse(shadowOf(second).isShutdown());
    }

    @Test
    public void newTextSizeReopensTheChapterWithIt() {
        Verses verses = Host.verses(Host.versesIntent(1, 1, 2, "Ruth").putExtra("Ver", 2));
        verses.textSizeButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog();
        // Item 3 of the size list stores fontSize 22 and restarts the chapter with the same "Ver"
        // of 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(22, prefs.getInt("fontSize", 0));
        Intent reopened = nextStarted();
        assertEquals(2, reopened.getIntExtra("Ver", 0));
        TextView text = Host.row(Host.verses(reopened), 1).findViewById(R.id.ver_texto);
        // 22 sp becomes pixels through the display metrics, and the text size must match that
        // within 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, app.getResources().getDisplayMetrics()),
                text.getTextSize(), 0.01);
    }
}
