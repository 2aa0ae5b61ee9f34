/* Stand-in for Google Mobile Ads, which no registry serves: there is no ad server, so a banner or native request fails with no fill half a second later, as with a server that has no ads. */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
