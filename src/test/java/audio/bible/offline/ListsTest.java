/*
 * Robolectric tests of favourites and notes on chapter 1 of Ruth, whose Verses screen is opened
 * before each test. Items are picked by calling onContextItemSelected with a menu item from
 * Host.contextItem, whose position is the list position, so position n is verse n behind the
 * header. Results are read from the screen's bibleDb, then from the Favorites or Notes list, whose
 * first row must open the same verse again.
 */
package audio.bible.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Favourites and notes: made from a verse's context menu, listed, and opening their verse. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private Application app;
    private Verses verses;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Book 1, chapter 1, with 2 as the againSt extra, which the opened verse must carry back.
        verses = Host.verses(Host.versesIntent(1, 1, 2, "Ruth"));
    }

    @After
    public void tearDown() throws Exception {
        Host.settleLoaders();
    }

    /** Opens the list screen, checks its first row and taps it: the verse must open. */
    private void assertListedAndOpens(Class<? extends Favorites> screen, String text, int verse) {
        Favorites list = Robolectric.buildActivity(screen).setup().get();
        ListView rows = list.findViewById(R.id.librosListing);
        Host.until(() -> rows.getAdapter().getCount() > 0);
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        // The title is the name Host.bookName returns for "Ruth", then " 1:" and the verse number,
        // and the given text sits below it.
        assertEquals(Host.bookName("Ruth") + " 1:" + verse, ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(text, ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        // Clicking the first row must start Verses at book 1, chapter 1, the given verse and
        // againSt 2.
        rows.performItemClick(row, 0, 0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Verses.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("Book", 0));
        assertEquals(1, opened.getIntExtra("Chap", 0));
        assertEquals(verse, opened.getIntExtra("Ver", 0));
        assertEquals(2, opened.getIntExtra("againSt", 0));
    }

    @Test
    public void favouriteIsToggledFromTheContextMenuListedAndOpensItsVerse() {
        // Position 3 is verse 3, which is stored as favourite "3".
        verses.onContextItemSelected(Host.contextItem(R.id.fav, Host.row(verses, 3), 3));
        assertTrue(verses.bibleDb.isFavorite("3"));
        assertListedAndOpens(Favorites.class, "And Elimelech Naomi's husband died; and she was left, and her two sons.", 3);
        // A second fav on the same row removes the favourite.
        verses.onContextItemSelected(Host.contextItem(R.id.fav, Host.row(verses, 3), 3));
        assertFalse(verses.bibleDb.isFavorite("3"));
    }

    private Dialog notePopup(int position) {
        // Opens the note popup for a list position and returns it as the latest dialog.
        verses.onContextItemSelected(Host.contextItem(R.id.note, Host.row(verses, position), position));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void noteWrittenInThePopupIsSavedListedAndOpensItsVerseABlankNoteSavesNothingAndCancelClosesTheDatabase() throws Exception {
        Dialog popup = notePopup(1);
        ((EditText) popup.findViewById(R.id.ver_nota)).setText("A famine");
        popup.findViewById(R.id.ok).performClick();
        // Saving a note reopens its verse, here verse 1.
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("Ver", 0));
        // The note is stored as its text, a bar and a yyyy-MM-dd HH:mm:ss stamp.
        assertTrue(verses.bibleDb.getNote(8, 1, 1).matches("A famine\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        popup = notePopup(4);
        ((EditText) popup.findViewById(R.id.ver_nota)).setText("   ");
        popup.findViewById(R.id.ok).performClick();
        assertFalse(popup.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(verses.bibleDb.getNote(8, 1, 4));

        popup = notePopup(2);
        popup.findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel must close the popup's own database: its private bibleDb is read by reflection
        // from verses.noteDialog and must refuse queries.
        Field popupDb = NotePopup.class.getDeclaredField("bibleDb");
        popupDb.setAccessible(true);
        Host.assertClosed((BibleDatabase) popupDb.get(verses.noteDialog));

        // The list shows "A famine" alone, without the stamp stored with it.
        assertListedAndOpens(Notes.class, "A famine", 1);
    }
}
