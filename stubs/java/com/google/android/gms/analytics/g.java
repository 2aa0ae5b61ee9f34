/* Stand-in for Google Analytics, which no registry serves: each hit goes to the log, nothing is sent. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** A tracker, under the name the app calls. */
public class g {
    private final String trackingId;
    private String screenName;
    private boolean exceptionReporting, advertisingIdCollection, autoActivityTracking;

    g(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Exception reporting on or off. */
    public void a(boolean enable) {
        exceptionReporting = enable;
    }

    /** Advertising id collection on or off. */
    public void b(boolean enable) {
        advertisingIdCollection = enable;
    }

    /** Automatic activity tracking on or off. */
    public void c(boolean enable) {
        autoActivityTracking = enable;
    }

    public void setScreenName(String name) {
        screenName = name;
    }

    public void trackScreen(String name) {
        setScreenName(name);
        Map<String, String> hit = new HashMap<>();
        hit.put("type", "screenview");
        a(hit);
    }

    /** Sends a hit: here it is only logged. */
    public void a(Map<String, String> hit) {
        Log.i("Analytics", trackingId + " screen=" + screenName + " " + hit);
    }
}
