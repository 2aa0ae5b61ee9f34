/*
 * Robolectric tests of sharing verse 3 of Ruth chapter 1, from its context menu and from the row's
 * share_fb view. Every path must carry the same text: the reference, the quoted verse, the app's
 * name and its store link, as in SHARED. Each result is read as the activity the path starts, or
 * from the clipboard when none is started.
 */
package audio.bible.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.facebook.FacebookActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sharing a verse from its context menu and its row. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Four lines: reference, verse in quotes, app name, then the store link.
     */
    private static final String SHARED = "Ruth 1:3\n\"And Elimelech Naomi's husband died; and she was left, and her two sons.\"\nAudio Bible Offline\n"
            + "https://play.google.com/store/apps/details?id=audio.bible.offline";
    private Application app;
    private Verses verses;
    private View row;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted at install on a phone; the Facebook SDK checks it
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        verses = Host.verses(Host.versesIntent(1, 1, 2, "Ruth"));
        // Position 3 is verse 3, because the header is at 0, and this row is the menu info target
        // for every selection.
        row = Host.row(verses, 3);
    }

    @After
    public void tearDown() throws Exception {
        Host.settleLoaders();
    }

    /**
     * Runs a context menu item on the row and returns the activity it started, or null if it
     * started none.
     */
    private Intent select(int item) {
        verses.onContextItemSelected(Host.contextItem(item, row, 3));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void shareOpensTheChooserAndCopyFillsTheClipboard() {
        Intent chooser = select(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent as EXTRA_INTENT, and that inner intent holds the text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(SHARED, send.getStringExtra(Intent.EXTRA_TEXT));

        // Copy starts nothing and leaves the text on the clipboard.
        assertNull(select(R.id.copy));
        assertEquals(SHARED, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }

    @Test
    public void whatsAppSharesOnlyWhenInstalled() {
        // With no com.whatsapp package installed, nothing is started.
        assertNull(select(R.id.whats));
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Once the package is installed in the shadow package manager, the send intent is aimed at
        // com.whatsapp.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        Intent send = select(R.id.whats);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(SHARED, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookSharesOpenTheFacebookShareDialog() {
        // Both the face menu item and the row's share_fb view start FacebookActivity.
        assertEquals(FacebookActivity.class.getName(), select(R.id.face).getComponent().getClassName());
        row.findViewById(R.id.share_fb).performClick();
        assertEquals(FacebookActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
