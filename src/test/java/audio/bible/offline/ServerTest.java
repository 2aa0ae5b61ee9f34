/*
 * Robolectric tests that talk to a local server program through files under stubs/server: the
 * tests write settings.json for it to serve and read tokens.txt, which it writes. The splash
 * screen Speech stores the served numbers in BiblePreferences, with run turning into the
 * meaneStsed flag, and registerFcm stores a token that must show up in tokens.txt.
 */
package audio.bible.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's server (its stand-in, stubs/server/AppServer.java, must be running): settings and tokens. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    /**
     * The path is resolved against the working directory the tests run in.
     */
    private static final Path SERVER = Path.of("stubs/server");
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = Host.prefs();
        Host.giveDeviceAnId();
    }

    private void splashWith(String settings) throws Exception {
        Files.writeString(SERVER.resolve("settings.json"), settings);
        // Prefs are cleared so that "exits" can only appear from this splash run.
        prefs.edit().clear().apply();
        Robolectric.buildActivity(Speech.class).setup();
        Host.until(() -> prefs.contains("exits"));
    }

    @Test
    public void splashStoresTheServersSettingsAndAChangeOnTheServerReachesTheApp() throws Exception {
        Path file = SERVER.resolve("settings.json");
        // The file's content is kept and written back in finally, so later runs see it unchanged.
        String kept = Files.readString(file);
        try {
            // run 0 stores meaneStsed false, with natives 2, inters 3 and exits 1 copied as
            // served; run 1 turns meaneStsed true.
            splashWith("{\"run\": 0, \"natives\": 2, \"inters\": 3, \"exits\": 1}");
            assertFalse(prefs.getBoolean("meaneStsed", true));
            assertEquals(2, prefs.getInt("natives", 0));
            assertEquals(3, prefs.getInt("inters", 0));
            assertEquals(1, prefs.getInt("exits", 0));
            splashWith("{\"run\": 1, \"natives\": 1, \"inters\": 3, \"exits\": 1}");
            assertTrue(prefs.getBoolean("meaneStsed", false));
            assertEquals(1, prefs.getInt("natives", 0));
        } finally {
            Files.writeString(file, kept);
        }
    }

    @Test
    public void badAnswerStoresNothing() {
        // Only onCreate runs, and prefs are cleared after it, so anything stored afterwards can
        // only come from applyServerSettings.
        Speech splash = Robolectric.buildActivity(Speech.class).create().get();
        prefs.edit().clear().apply();
        splash.applyServerSettings("<html>Server error</html>");
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void registeredTokenReachesTheServer() {
        new AdManager().registerFcm();
        // The token is read right after registerFcm, so the code relies on it being stored before
        // that call returns.
        String token = prefs.getString("registration_id", null);
        Path tokens = SERVER.resolve("tokens.txt");
        Host.until(() -> {
            try {
                return Files.exists(tokens) && new String(Files.readAllBytes(tokens), StandardCharsets.UTF_8).contains("token=" + token);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }
}
