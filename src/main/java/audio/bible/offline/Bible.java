package audio.bible.offline;

import android.app.Application;
import android.content.Context;
import android.util.SparseArray;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The application object. It keeps what lives as long as the app: the click count that paces the
 * interstitials, the loaded interstitials and the analytics trackers.
 */
public class Bible extends Application {

    private static Bible instance;
    private int clickCount;
    private InterstitialAd adMobInterstitial;
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private final SparseArray<com.google.android.gms.analytics.g> trackers = new SparseArray<>();

    public static Bible getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The Facebook SDK reads its application id from the manifest; app events and sharing need it.
        FacebookSdk.sdkInitialize(this);
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public InterstitialAd getAdMobInterstitial() {
        return adMobInterstitial;
    }

    public void setAdMobInterstitial(InterstitialAd adMobInterstitial) {
        this.adMobInterstitial = adMobInterstitial;
    }

    public com.facebook.ads.InterstitialAd getFacebookInterstitial() {
        return facebookInterstitial;
    }

    public void setFacebookInterstitial(com.facebook.ads.InterstitialAd facebookInterstitial) {
        this.facebookInterstitial = facebookInterstitial;
    }

    // One tracker for each id, made on first use
    public synchronized com.google.android.gms.analytics.g getTracker(int trackerId) {
        com.google.android.gms.analytics.g tracker = trackers.get(trackerId);
        if (tracker == null) {
            tracker = com.google.android.gms.analytics.c.a(this).a(getString(R.string.analytics));
            trackers.put(trackerId, tracker);
        }
        return tracker;
    }
}
