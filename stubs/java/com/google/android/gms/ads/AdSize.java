/* Stand-in for Google Mobile Ads, which no registry serves: there is no ad server, so a banner or native request fails with no fill half a second later, as with a server that has no ads. */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
