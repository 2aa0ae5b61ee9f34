/*
 * Activity that applies the night mode saved in BiblePreferences (1 when unset), logs its opening
 * to the tracker and starts Settings.
 */
package audio.bible.offline;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

public class Thing extends AppCompatActivity {
    SharedPreferences prefs;
    private AdManager tracker;
    int modType;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = new AdManager();
        prefs = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        modType = prefs.getInt("modType", 1);
        AppCompatDelegate.setDefaultNightMode(modType);
        tracker.trackEvent("Settings", "Open", "From notification");
        Intent mainIntent = new Intent(this, Settings.class);
        // NO_HISTORY keeps Settings off the back stack once the user leaves it.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(mainIntent);
    }
}
