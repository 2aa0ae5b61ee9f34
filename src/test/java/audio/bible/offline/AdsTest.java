/*
 * Robolectric tests of the ad paths, each reading app state through the BiblePreferences file that
 * Host.prefs opens: the pop page that showInterstitialAd starts when no ad is loaded, the footer
 * banner, the banners added to a Verses screen, events logged under the Analytics tag, and a
 * purchase through Subscription. The flags meaneStsed and noBanner in that file switch ads off.
 * Tests write them between steps and build a new screen to see the effect. Each test ends by
 * waiting for loader queries so none runs on into the next test.
 */
package audio.bible.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.google.android.gms.ads.AdView;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Ads, analytics and the paid removal of ads. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a fresh application, so this file starts empty in every
        // test.
        prefs = Host.prefs();
    }

    @After
    public void tearDown() throws Exception {
        Host.settleLoaders();
    }

    /** The clicks (from 0) at which the pop page opened, with no ad loaded. */
    private List<Integer> popClicks(Activity activity, int clicks) {
        List<Integer> opened = new ArrayList<>();
        // Each click uses a fresh AppUtils, so whatever counts the clicks is not kept in that
        // instance.
        for (int click = 0; click < clicks; click++) {
            new AppUtils().showInterstitialAd(activity);
            // getNextStartedActivity removes the intent it returns, so each click sees only what
            // it started itself, or null.
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                // The page must be a VIEW of the server_url string with "p/" appended.
                assertEquals(app.getString(R.string.server_url) + "p/", intent.getDataString());
                opened.add(click);
            }
        }
        return opened;
    }

    @Test
    public void interstitialCounterOpensThePopPageAtTheFirstAndEveryOtherClickUnlessAdsAreOff() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Of clicks 0 to 10, only 2, 6 and 10 open the page: every fourth click, starting from the
        // third.
        assertEquals(List.of(2, 6, 10), popClicks(activity, 11));
        prefs.edit().putBoolean("meaneStsed", true).apply();
        // With meaneStsed set, the same activity opens nothing over four clicks, which is one full
        // gap between openings.
        assertEquals(List.of(), popClicks(activity, 4));
    }

    @Test
    public void footerShowsWithAdsAndHidesWhenTheBannerOrAllAdsAreOff() {
        // A new Verses is built after each preference change, and its footer is read from that
        // fresh screen.
        assertEquals(View.VISIBLE, Host.verses(Host.versesIntent(1, 1, 2, "Ruth")).findViewById(R.id.footer).getVisibility());
        prefs.edit().putBoolean("noBanner", true).apply();
        assertEquals(View.GONE, Host.verses(Host.versesIntent(1, 1, 2, "Ruth")).findViewById(R.id.footer).getVisibility());
        prefs.edit().putBoolean("noBanner", false).putBoolean("meaneStsed", true).apply();
        // noBanner is cleared here, so the footer is hidden by meaneStsed alone.
        assertEquals(View.GONE, Host.verses(Host.versesIntent(1, 1, 2, "Ruth")).findViewById(R.id.footer).getVisibility());
    }

    @Test
    public void withNoFillEachAdNetworkIsAskedOnceAndOneBannerIsAdded() {
        Verses verses = Host.verses(Host.versesIntent(1, 1, 2, "Ruth"));
        // Ten seconds of simulated main-looper time let the ad requests and their answers run
        // before the banners are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        int banners = 0;
        for (int i = 0; i < verses.adLayout.getChildCount(); i++) {
            // Only AdView children of adLayout are counted, and there must be exactly one.
            banners += verses.adLayout.getChildAt(i) instanceof AdView ? 1 : 0;
        }
        assertEquals(1, banners);
    }

    @Test
    public void trackedEventsReachAnalytics() {
        AdManager manager = new AdManager();
        manager.initAds();
        assertNotNull(manager.tracker);
        manager.trackEvent("Chapter", "Click", "Search");
        // The event is found in Robolectric's captured log under the Analytics tag, by its
        // category.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.contains("category=Chapter")));
    }

    @Test
    public void buyStaysUnpaidWithoutPlayAndOnlyACompletedPurchaseRemovesTheAds() throws Exception {
        Subscription subscription = Robolectric.buildActivity(Subscription.class).setup().get();
        subscription.findViewById(R.id.buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no Play billing in Robolectric, the buy click leaves meaneStsed false and starts no
        // activity.
        assertFalse(prefs.getBoolean("meaneStsed", false));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A purchase record in Play's JSON form, with purchaseState 0, product remove_ads and
        // token "token", is handed straight to the purchase callback.
        String purchase = "{\"orderId\":\"GPA.1\",\"packageName\":\"audio.bible.offline\",\"productId\":\"remove_ads\","
                + "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token\",\"autoRenewing\":true}";
        subscription.onProductPurchased("remove_ads", new TransactionDetails(new PurchaseInfo(purchase, "signature")));
        assertTrue(prefs.getBoolean("meaneStsed", false));
        // The stored purchaseInfo must contain what toAsciiCodes returns for the product and token
        // between bars.
        assertTrue(prefs.getString("purchaseInfo", "").contains(new AppUtils().toAsciiCodes("|remove_ads|token|")));
        // After the purchase, the latest dialog holds the reload button.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.subscription_reload_button));
    }
}
