/* Stand-in for Google Mobile Ads, which no registry serves: there is no ad server, so a banner or native request fails with no fill half a second later, as with a server that has no ads. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** Half a second later, tells the listener as it then stands that no ad fills the request. */
    static void answerNoFill(final Supplier<AdListener> listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener.get() != null) {
                    listener.get().onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        }, 500);
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
