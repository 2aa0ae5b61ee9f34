/* Stand-in for Google Mobile Ads, which no registry serves: there is no ad server, so a banner or native request fails with no fill half a second later, as with a server that has no ads. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
