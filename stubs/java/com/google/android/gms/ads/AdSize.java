/* Stand-in for Google Mobile Ads, which no registry serves: there is no ad server, so nothing loads and no listener is called. */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
