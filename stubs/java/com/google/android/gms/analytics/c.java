/* Stand-in for Google Analytics, which no registry serves: each hit goes to the log, nothing is sent. */
package com.google.android.gms.analytics;

import android.content.Context;

/** The analytics entry point, under the name the app calls. */
public final class c {
    private static c instance;
    private int dispatchPeriod;

    private c() {
    }

    public static synchronized c a(Context context) {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    /** Sets the local dispatch period in seconds. */
    public void a(int seconds) {
        dispatchPeriod = seconds;
    }

    /** Makes a tracker for the tracking id. */
    public g a(String trackingId) {
        return new g(trackingId);
    }
}
