/*
 * Launches the app as a phone's launcher would and checks that the splash screen opens
 * MainActivity. The first test looks up the package's launch intent and builds the activity class
 * it names. It then runs the main looper 1.5 s ahead and reads the intent the splash started,
 * which must name MainActivity with a "Ref" extra of "Speech". That intent is then built into
 * MainActivity, and the test prints its three book names and four stored settings once Host.until
 * finds them. The second test pauses the splash partway through and checks that the opening still
 * happens after it resumes.
 */
package audio.bible.offline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start, as a phone's launcher does it: the manifest's MAIN/LAUNCHER activity (the splash) opens
 * the book list after 1.5 s. Run alone, it prints what the book list shows and the settings that the
 * splash stored from the app's server (which must be running).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Host.settleLoaders runs after every test, whether the test passed or failed.
     */
    @After
    public void tearDown() throws Exception {
        Host.settleLoaders();
    }

    @Test
    public void launcherActivityOpensTheBookListAfterTheSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device gets its id before setup runs the splash's onCreate.
        Host.giveDeviceAnId();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Class.forName returns Class<?>, so the cast is unchecked; a launch target that isn't an
        // Activity would fail later, in buildActivity.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // idleFor moves the paused main looper's clock 1500 ms ahead and runs whatever falls due,
        // so a start that the splash delays by 1.5 s fires here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        // This is null if the splash started nothing, and the next line would then throw
        // NullPointerException.
        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Speech", opened.getStringExtra("Ref"));
        // Robolectric only records the started intent, so MainActivity is built from it and taken
        // through setup by hand.
        Activity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        ListView books = main.findViewById(R.id.librosListing);
        // The list fills later, so the count of 3 is handed to Host.until rather than asserted at
        // once.
        Host.until(() -> books.getAdapter().getCount() == 3);
        System.out.println("Opened " + main.getClass().getSimpleName() + " (" + main.getTitle() + ") with "
                + books.getAdapter().getCount() + " books:");
        for (int i = 0; i < books.getAdapter().getCount(); i++) {
            TextView name = books.getAdapter().getView(i, null, books).findViewById(R.id.beginnIng);
            System.out.println("  " + name.getText());
        }
        SharedPreferences prefs = Host.prefs();
        // Absent keys would print their defaults of false and 0, so the test waits until "exits"
        // is present.
        Host.until(() -> prefs.contains("exits"));
        System.out.println("Settings from the server: meaneStsed=" + prefs.getBoolean("meaneStsed", false)
                + " natives=" + prefs.getInt("natives", 0) + " inters=" + prefs.getInt("inters", 0)
                + " exits=" + prefs.getInt("exits", 0));
    }

    @Test
    public void splashLeftAndReturnedToStillOpensTheBookList() {
        Host.giveDeviceAnId();
        // Time runs 1000 ms, then 1000 ms paused, then 1500 ms after resume, for 3.5 s in all; the
        // splash must still start MainActivity within that time.
        ActivityController<Speech> splash = Robolectric.buildActivity(Speech.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        splash.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        splash.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
