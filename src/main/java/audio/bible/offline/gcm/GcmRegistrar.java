/*
 * Sends a form POST with a messaging token and device details to the server URL from resources,
 * through a new Volley queue. It passes the response text to a RegistrationListener. withContext
 * must be called first, since register and getParams read the stored context.
 */
package audio.bible.offline.gcm;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import audio.bible.offline.AppUtils;
import audio.bible.offline.R;

/**
 * Registers the messaging token with the app's server, with the device's details.
 */
public class GcmRegistrar {

    private Context context;

    public GcmRegistrar withContext(Context context) {
        // Returns this so calls chain as new GcmRegistrar().withContext(c).register(...).
        this.context = context;
        return this;
    }

    // Posts the token to <server_url>register and hands the server's answer to the listener
    public void register(final String token, final RegistrationListener listener) {
        final AppUtils appUtils = new AppUtils();
        // The URL is the server_url string with "register" appended directly, so that string has
        // to end with a slash.
        StringRequest request = new StringRequest(Request.Method.POST, context.getString(R.string.server_url) + "register",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.onRegistered(response);
                    }
                }, null) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                map.put("package", context.getPackageName());
                map.put("device", appUtils.getDeviceName());
                map.put("android", appUtils.getAndroidVersion());
                map.put("country", String.valueOf(appUtils.getCountryCode()));
                map.put("installer", String.valueOf(appUtils.getInstallerPackage()));
                map.put("facebook", String.valueOf(appUtils.getFacebookInstalledFlag()));
                map.put("version", String.valueOf(appUtils.getVersionCode()));
                return map;
            }
        };
        // A new request queue is made on each call.
        Volley.newRequestQueue(context).add(request);
    }
}
