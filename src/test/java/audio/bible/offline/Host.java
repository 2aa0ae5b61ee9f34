package audio.bible.offline;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Drives the app's screens under Robolectric. */
final class Host {

    private Host() {
    }

    /** Runs the main looper until work done on other threads (loaders, Volley, filters) has arrived. */
    static void until(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Waits until the loaders' background queries have ended. A query still running when a test ends
     * would reach the next test's content resolver and register this test's provider, with this
     * test's database, there.
     */
    static void settleLoaders() throws Exception {
        Field field = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
        field.setAccessible(true);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(null);
        // Two idle looks in a row: a worker that has just taken a task is not yet counted as active.
        for (int idle = 0; idle < 2; Thread.sleep(20)) {
            idle = executor.getActiveCount() == 0 && executor.getQueue().isEmpty() ? idle + 1 : 0;
        }
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    /** A phone has a device id, which the splash sends to the server; Robolectric's device has none. */
    static void giveDeviceAnId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    static Intent versesIntent(int book, int chap, int lastChap, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), Verses.class).putExtra("Book", book)
                .putExtra("Chap", chap).putExtra("againSt", lastChap).putExtra("BookName", name);
    }

    /** Opens Verses with the intent and waits for its rows. */
    static Verses verses(Intent intent) {
        Verses verses = Robolectric.buildActivity(Verses.class, intent).setup().get();
        until(() -> verses.verseAdapter.getCount() > 0);
        return verses;
    }

    /** The row of a verse (list position: the header is at 0). */
    static View row(Verses verses, int position) {
        return verses.listView.getAdapter().getView(position, null, verses.listView);
    }

    /** A context menu item as the verse list hands it on. */
    static RoboMenuItem contextItem(int id, View row, int position) {
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, position, position);
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }

    /** A closed database refuses any query. */
    static void assertClosed(BibleDatabase db) {
        assertThrows(IllegalStateException.class, () -> db.getNote(8, 1, 1));
    }

    static String bookName(String stored) {
        return new AppUtils().decryptRc4(stored, "DEFAULT");
    }
}
