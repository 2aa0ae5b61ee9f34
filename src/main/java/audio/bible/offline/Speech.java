/*
 * Splash activity that shows a layout, may fetch remote settings, prepares ads, tracking and the
 * database, then opens MainActivity after 1.5 seconds. When the device is online, it posts the
 * Android ID, encoded by AppUtils, to a per-package JSON URL. The reply is stored in
 * BiblePreferences through applyServerSettings. The delayed launch is reposted in onResume and
 * removed in onPause and onDestroy, and onDestroy also cancels the pending request by its tag.
 */
package audio.bible.offline;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Speech extends AppCompatActivity {

    BibleDatabase dbHelper;
    private Runnable launchRunnable;
    private final SpeechHandler handler = new SpeechHandler(this);
    AppCompatActivity activity;
    private AdManager tracker;
    private SharedPreferences prefs;
    private RequestQueue requestQueue;
    private StringRequest request;
    AppUtils appUtils;

    /**
     * Copies four server values into BiblePreferences. "run" sets the boolean meaneStsed, which is
     * true only for "1", and "natives", "inters" and "exits" are stored as integers.
     */
    public void applyServerSettings(String settings) {
        SharedPreferences.Editor editor = prefs.edit();
        JSONObject jsonObject;
        String run = null, natives = null, inters = null, exits = null;
        try {
            jsonObject = new JSONObject(settings);
            // An empty object writes nothing. Text that is not JSON throws, is caught below, and
            // also writes nothing.
            if (jsonObject.length() != 0) {
                try {
                    // A missing key throws at its get, so earlier keys keep their values and later
                    // ones stay null. Example: without "inters", run and natives are written while
                    // inters and exits are skipped.
                    run = String.valueOf(jsonObject.get("run"));
                    natives = String.valueOf(jsonObject.get("natives"));
                    inters = String.valueOf(jsonObject.get("inters"));
                    exits = String.valueOf(jsonObject.get("exits"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (run != null) {
                    switch (run) {
                        case "1":
                            editor.putBoolean("meaneStsed", true);
                            break;
                        case "0":
                            editor.putBoolean("meaneStsed", false);
                            break;
                        default:
                            editor.putBoolean("meaneStsed", false);
                            break;
                    }
                    editor.apply();
                }
                if (natives != null) {
                    // parseInt needs a plain decimal string, such as "3".
                    editor.putInt("natives", Integer.parseInt(natives));
                    editor.apply();
                }
                if (inters != null) {
                    editor.putInt("inters", Integer.parseInt(inters));
                    editor.apply();
                }
                if (exits != null) {
                    editor.putInt("exits", Integer.parseInt(exits));
                    editor.apply();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        activity = this;
        appUtils = new AppUtils();
        tracker = new AdManager();

        final String androidId = android.provider.Settings.Secure.getString(this.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        prefs = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

        if (appUtils.isNetworkConnected()) {
            // The URL is the server_url resource followed by the package name and ".json".
            String servUrl = getResources().getString(R.string.server_url) + getPackageName() + ".json";

            request = new StringRequest(Request.Method.POST, servUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {
                    try {
                        // Reads each character of the reply as an ISO-8859-1 byte and decodes
                        // those bytes as UTF-8. Text that arrived as Latin-1 characters comes out
                        // as the intended UTF-8 string.
                        String result = URLDecoder.decode(URLEncoder.encode(response, "iso8859-1"), "UTF-8");
                        applyServerSettings(result);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failure is only logged to the tracker, and the splash still launches
                    // MainActivity on its timer.
                    tracker.trackEvent("Json", "Read", "Error: " + error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    map.put("request", appUtils.toAsciiCodes(androidId));
                    return map;
                }
            };

            // The tag lets onDestroy cancel this request with cancelAll(this).
            request.setTag(this);
            requestQueue = Volley.newRequestQueue(Bible.getAppContext());
            requestQueue.add(request);
        }
        tracker.initAds();
        ((Bible) getApplication()).getTracker(1);
        dbHelper = new BibleDatabase(this);
        dbHelper.createDatabase();
        // After 1500 ms, MainActivity opens with the extra Ref set to "Speech", and the splash
        // finishes so it is not on the back stack.
        handler.postDelayed(launchRunnable = new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent(activity, MainActivity.class);
                mainIntent.putExtra("Ref", "Speech");
                startActivity(mainIntent);
                finish();
            }
        }, 1500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A splash destroyed before the delay ends does not start MainActivity. The request is
        // cancelled by its tag and the queue is stopped.
        handler.removeCallbacks(launchRunnable);
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
            requestQueue.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the splash before the delay ends cancels the launch.
        handler.removeCallbacks(launchRunnable);
    }

    // The launch that onPause removed starts again, with the whole delay, when the splash returns.
    @Override
    public void onResume() {
        super.onResume();
        // Because onResume follows onCreate, this removal also clears the launch posted there, so
        // only one launch is pending at a time.
        handler.removeCallbacks(launchRunnable);
        handler.postDelayed(launchRunnable, 1500);
    }

    /**
     * Handler bound to the looper of the thread that builds the activity, which is the main
     * thread. It only runs posted Runnables and holds the activity through a weak reference.
     */
    private static class SpeechHandler extends Handler {
        private final WeakReference<Speech> activity;

        public SpeechHandler(Speech activity) {
            this.activity = new WeakReference<>(activity);
        }
    }
}
