/*
 * Robolectric tests of moving between books, chapters and verses: the book list on MainActivity,
 * the grid in Chapters, the book and chapter pickers shown as dialogs, and the rating prompt shown
 * on a launch from the splash. Each screen is checked through the intents it starts, read back
 * with getNextStartedActivity, and through the BiblePreferences values it writes, such as lastBook
 * and one "last" entry per book name. Lists fill from loaders, so screens are waited for with
 * Host.until. Each test waits for loader queries to end before the next one starts.
 */
package audio.bible.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BooksTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = Host.prefs();
    }

    @After
    public void tearDown() throws Exception {
        Host.settleLoaders();
    }

    /**
     * Builds the row's view and clicks it, passing the position and id from the same adapter, so
     * the list's item click listener runs as it would for a touch.
     */
    private static void tap(android.widget.AbsListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /**
     * Opens Chapters for a book number and name, then waits until the loader has filled the grid.
     */
    private Chapters chapters(int book, String name) {
        Chapters chapters = Robolectric.buildActivity(Chapters.class,
                new Intent(app, Chapters.class).putExtra("Book", book).putExtra("BookName", name)).setup().get();
        Host.until(() -> chapters.chapterAdapter.getCount() > 0);
        return chapters;
    }

    @Test
    public void bookListOpensTheBooksChaptersAndAChapterOpensItsVerses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView books = main.findViewById(R.id.librosListing);
        // The test database holds three books, and the same count is stored as bookTotal.
        Host.until(() -> books.getAdapter().getCount() == 3);
        assertEquals(3, prefs.getInt("bookTotal", 0));
        // Position 1 opens book 2, and the intent carries the name as Host.bookName returns it for
        // "Jonah".
        tap(books, 1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Chapters.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("Book", 0));
        String jonah = Host.bookName("Jonah");
        assertEquals(jonah, opened.getStringExtra("BookName"));

        Chapters chapters = chapters(2, jonah);
        GridView grid = chapters.findViewById(R.id.capitulosListing);
        // Chapter position 1 opens chapter 2 of book 2 and stores "2" under "last" plus the book
        // name.
        tap(grid, 1);
        Intent verses = shadowOf(app).getNextStartedActivity();
        assertEquals(Verses.class.getName(), verses.getComponent().getClassName());
        assertEquals(2, verses.getIntExtra("Book", 0));
        assertEquals(2, verses.getIntExtra("Chap", 0));
        assertEquals(2, verses.getIntExtra("againSt", 0));
        assertEquals("2", prefs.getString("last" + jonah, null));
    }

    @Test
    public void bookMenuAndChapterMenuHighlightTheCurrentOneAndSwitch() {
        // The grid header opens the book picker as a dialog.
        chapters(2, "Jonah").findViewById(R.id.gridHeader).performClick();
        ListView books = ShadowDialog.getLatestDialog().findViewById(R.id.librosListing);
        // Row 2 is built before the checked position is read.
        books.getAdapter().getView(2, null, books);
        assertEquals(2, books.getCheckedItemPosition());
        // Tapping row 1 starts Chapters for book 1 and stores lastBook 1.
        tap(books, 1);
        Intent switched = shadowOf(app).getNextStartedActivity();
        assertEquals(Chapters.class.getName(), switched.getComponent().getClassName());
        assertEquals(1, switched.getIntExtra("Book", 0));
        assertEquals(1, prefs.getInt("lastBook", 0));

        // With lastRuth at "2", Ruth's chapter picker selects position 1, paints that cell's text
        // white and leaves position 0 black.
        prefs.edit().putString("lastRuth", "2").apply();
        Verses verses = Host.verses(Host.versesIntent(1, 1, 2, "Ruth"));
        verses.toolbarTitle.performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.capitulosListing);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.getSelectedItemPosition());
        TextView second = grid.getAdapter().getView(1, null, grid).findViewById(R.id.frIends);
        TextView first = grid.getAdapter().getView(0, null, grid).findViewById(R.id.frIends);
        assertEquals(app.getResources().getColor(android.R.color.white), second.getCurrentTextColor());
        assertEquals(app.getResources().getColor(R.color.colorBlack), first.getCurrentTextColor());
        // Tapping position 0 opens chapter 1 and stores "1" as the last chapter of Ruth.
        tap(grid, 0);
        Intent chapter = shadowOf(app).getNextStartedActivity();
        assertEquals(1, chapter.getIntExtra("Chap", 0));
        assertEquals("1", prefs.getString("lastRuth", null));
    }

    @Test
    public void ratePromptShowsFromItsStartUntilAnAnswerAndLaterKeepsItAndItsStarsToggleTheBanner() {
        // numRun 2 and a launch whose Ref extra is "Speech" make MainActivity show the rating
        // prompt.
        prefs.edit().putInt("numRun", 2).apply();
        Intent fromSplash = new Intent(app, MainActivity.class).putExtra("Ref", "Speech");
        Robolectric.buildActivity(MainActivity.class, fromSplash).setup();
        Dialog first = ShadowDialog.getLatestDialog();
        // Later only closes the prompt, so the next launch builds a new dialog.
        first.findViewById(R.id.promptLater).performClick();
        assertFalse(first.isShowing());
        Robolectric.buildActivity(MainActivity.class, fromSplash).setup();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotSame(first, prompt);
        assertTrue(prompt.isShowing());
        View stars = prompt.findViewById(R.id.stars);
        // After four clicks on the stars, noBanner is true.
        for (int i = 0; i < 4; i++) {
            stars.performClick();
        }
        assertTrue(prefs.getBoolean("noBanner", false));
        // No closes the prompt and sets numRun to 100.
        prompt.findViewById(R.id.promptNo).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(100, prefs.getInt("numRun", 0));

        Robolectric.buildActivity(MainActivity.class, fromSplash).setup();
        // Once numRun is 100, a launch adds no dialog and leaves the count as it was.
        assertSame(prompt, ShadowDialog.getLatestDialog());
        assertEquals(100, prefs.getInt("numRun", 0));
    }
}
