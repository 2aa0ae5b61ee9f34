/* Stand-in for Google Mobile Ads, which no registry serves: there is no ad server, so nothing loads and no listener is called. */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
