/*
 * Subscription screen built on the anjlab BillingProcessor. onCreate loads the product and
 * merchant ids, starts billing, and wires the buy button and the manage-subscriptions link. The
 * buy button starts a purchase only after onBillingInitialized marks billing ready. A completed
 * purchase is saved to BiblePreferences with meaneStsed set, and a success dialog restarts the app
 * from the Speech splash. Results from the store's purchase activity reach the processor through
 * onActivityResult.
 */
package audio.bible.offline;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public class Subscription extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    /**
     * Static, so each onCreate overwrites the value shared by every instance.
     */
    private static String productId;
    private static String merchantId;
    private Button buyButton;
    private String androidId;
    private boolean alreadySubscribed;
    private SharedPreferences prefs;
    /**
     * False until onBillingInitialized runs, and it gates the buy button.
     */
    private boolean billingReady;
    private Context context;
    private AppUtils appUtils;
    private AppCompatActivity activity;
    private AdManager tracker;
    BillingProcessor billing;

    private void showSuccessDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout popupView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.subs_success, null);
        Button submit = popupView.findViewById(R.id.subscription_reload_button);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent mStartActivity = new Intent(Subscription.this, Speech.class);
                // Fixed request code for the restart PendingIntent. FLAG_CANCEL_CURRENT replaces
                // any earlier intent with the same code.
                int mPendingIntentId = 3432456;
                PendingIntent mPendingIntent = PendingIntent.getActivity(Subscription.this, mPendingIntentId, mStartActivity,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) Subscription.this.getSystemService(Context.ALARM_SERVICE);
                if (mgr != null) {
                    // Schedules Speech 100 ms ahead with an RTC alarm. System.exit then ends the
                    // process, so the app comes back through the splash in a fresh process.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                }
                System.exit(0);
            }
        });
        dialog.setContentView(popupView);
        // The dialog is not cancelable, so the reload button is the only way out.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Logs the error and shows a long toast; no retry is made.
        tracker.trackEvent("Subscription", "Result", "Error: " + error);
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.subscribe_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // A null details object records nothing and shows no dialog.
        if (details != null) {
            long purchaseTime = details.purchaseInfo.purchaseData.purchaseTime.getTime();
            String token = details.purchaseInfo.purchaseData.purchaseToken;
            String timeStamp = String.valueOf(details.purchaseInfo.purchaseData.purchaseTime);
            String orderId = details.purchaseInfo.signature;
            String purchaseTimeTxt = String.valueOf(purchaseTime);
            // Six fields joined with "|": the Android ID, the product, the purchase token, the
            // purchase time as Date text, the same time in milliseconds, and the purchase
            // signature.
            String pack = androidId + "|" + productId + "|" + token + "|" + timeStamp + "|" + purchaseTimeTxt + "|" + orderId;
            SharedPreferences.Editor editor = prefs.edit();
            // Stored under purchaseInfo after AppUtils encoding, with meaneStsed set to true in
            // the same edit.
            editor.putString("purchaseInfo", appUtils.toAsciiCodes(pack));
            editor.putBoolean("meaneStsed", true);
            editor.apply();
            tracker.registerFcm();
            tracker.trackEvent("Subscription", "Result", "Success");
            showSuccessDialog();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingInitialized() {
        billingReady = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor sees the result first, and only results it does not handle reach the
        // superclass.
        if (!billing.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = Bible.getAppContext();
        activity = this;
        appUtils = new AppUtils();
        tracker = new AdManager();
        productId = getResources().getString(R.string.product_id);
        merchantId = getResources().getString(R.string.merchant_id);
        prefs = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        // A stored true disables the buy button for this visit.
        alreadySubscribed = prefs.getBoolean("meaneStsed", false);
        androidId = android.provider.Settings.Secure.getString(this.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        // removeAds is set to 1 each time this screen opens, before any purchase.
        prefs.edit().putInt("removeAds", 1).apply();
        billing = new BillingProcessor(this, "YOUR_PLAY_LICENSE_KEY", merchantId, this);
        billing.initialize();
        buyButton = findViewById(R.id.buy);
        if (alreadySubscribed) {
            buyButton.setEnabled(false);
        }
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appUtils.isNetworkConnected()) {
                    // Each failed check ends the click silently: no network, billing not ready,
                    // billing service missing, or subscription updates unsupported.
                    if (billingReady && BillingProcessor.isIabServiceAvailable(context)) {
                        if (billing.isSubscriptionUpdateSupported()) {
                            billing.subscribe(activity, productId);
                        }
                    }
                }
            }
        });
        TextView manageSubscriptions = findViewById(R.id.preVail);
        manageSubscriptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appUtils.isNetworkConnected()) {
                    // Opens the store's subscription management page for this product and package
                    // in whichever app handles the view intent.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + productId + "&package=" + context.getPackageName())));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the billing connection before the activity's own teardown.
        if (billing != null) {
            billing.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The home arrow behaves like Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
