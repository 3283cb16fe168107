/*
 * A paid-subscription screen that opens a Play Billing connection, shows feature texts chosen by
 * the "cloudtheme" config value, and starts the purchase flow from either of its two buttons.
 * startBillingConnection hides the options behind a spinner, and purchaseUpdateListener later
 * either restores them or records premium access and opens cloud_success. handlePurchase writes
 * the encrypted purchase token and a "premium" flag to the "User" preferences, then acknowledges
 * the purchase. Back and the up arrow send the user to a screen chosen from the same "cloudtheme"
 * value, so the same value drives both this screen's texts and where leaving it leads.
 */
package br.com.mirovan.isenhas.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.add;
import br.com.mirovan.isenhas.addnote;
import br.com.mirovan.isenhas.addpix;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.list;
import br.com.mirovan.isenhas.premium.premium_camera_tip;
import br.com.mirovan.isenhas.premium.premium_main_hacking;
import br.com.mirovan.isenhas.premium.premium_smartpaths;
import br.com.mirovan.isenhas.result;
import br.com.mirovan.isenhas.resultnote;
import br.com.mirovan.isenhas.resultpix;
import br.com.mirovan.isenhas.subscription_error;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import org.json.JSONException;

import androidx.appcompat.app.AppCompatActivity;

/**
 * onCreate must bind every view field before startBillingConnection runs, because that method and
 * the listener branches toggle those views directly.
 */
public class cloud extends AppCompatActivity {
    public String statusText = "";
    public BillingClient billingClient;
    /**
     * The product handed to the billing flow by both subscribe and recover; the builder in those
     * methods reads it as it is when the button is tapped.
     */
    public SkuDetails skuDetails;
    public Button subscribeButton;
    /**
     * The four feature rows, hidden while a billing request is in progress and shown again when it
     * ends without a purchase.
     */
    public LinearLayout check1Layout;
    public LinearLayout check2Layout;
    public LinearLayout check3Layout;
    public LinearLayout check4Layout;

    public TextView item1View, item2View, item3View, item4View, supertitleView, spinnerLabel, descriptionView;
    public ProgressBar spinner;
    public Button recoverButton;
    /**
     * The application object, used here for its JSON config (the "cloudtheme" key) and for
     * encrypting the purchase token before it is stored.
     */
    public application app;
    /**
     * Receives the result of acknowledgePurchase in handlePurchase; it is built with this activity
     * so it can act on it.
     */
    public AcknowledgePurchaseResponseListener mAcknowledgePurchaseResponseListener = new CloudSuccessHost(this);

    /**
     * Registered on each BillingClient that startBillingConnection builds, so every purchase
     * result from subscribe or recover arrives here. The numeric codes are the billing library's
     * response codes: 0 is OK, 1 is USER_CANCELED and 7 is ITEM_ALREADY_OWNED.
     */
    public PurchasesUpdatedListener purchaseUpdateListener = new PurchasesUpdatedListener() {
        @Override
        public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            int responseCode = billingResult.getResponseCode();
            // And handle response from purchases
            if (responseCode == 0 && purchases != null) {

                // The event is logged before handlePurchase runs, so it is recorded even when
                // handling then fails.
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(cloud.this);
                Bundle bundle = new Bundle();
                mFirebaseAnalytics.logEvent("new_purchase", bundle);

                try {
                    // Only the first purchase in the list is handled. If the list is empty or
                    // handling throws, the catch rebuilds the billing connection, which shows the
                    // spinner again with the "getting plans" label.
                    handlePurchase(purchases.get(0));
                } catch (Exception exception) {
                    exception.printStackTrace();
                    startBillingConnection();
                }
            }
            // Handle other error codes here
            else if (responseCode == 1) {
                // User cancelled: the spinner is hidden and both buttons and the rows come back,
                // so the user can try again. The work is posted to the UI thread because it
                // changes views.
                cloud.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        spinner.setVisibility(View.INVISIBLE);
                        check1Layout.setVisibility(View.VISIBLE);
                        check2Layout.setVisibility(View.VISIBLE);
                        check3Layout.setVisibility(View.VISIBLE);
                        check4Layout.setVisibility(View.VISIBLE);
                        recoverButton.setVisibility(View.VISIBLE);
                        subscribeButton.setVisibility(View.VISIBLE);
                    }
                });
            } else if (responseCode == 7) {
                // Already owned: access is restored without a purchase object, so only the
                // "premium" flag is written here; no token is saved, unlike handlePurchase.
                cloud.this.runOnUiThread(new Runnable() {
                    public void run() {

                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(cloud.this);
                        Bundle bundle = new Bundle();
                        mFirebaseAnalytics.logEvent("restore_purchase", bundle);

                        SharedPreferences.Editor editor = getSharedPreferences("User", Context.MODE_PRIVATE).edit();
                        editor.putString("premium", "ok");
                        editor.apply();

                        Intent intent = new Intent(cloud.this, cloud_success.class);
                        startActivity(intent);
                    }
                });
            } else {

                // Any other code, for example a service or network error, restores the same screen
                // state as a cancel.
                cloud.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        spinner.setVisibility(View.INVISIBLE);
                        check1Layout.setVisibility(View.VISIBLE);
                        check2Layout.setVisibility(View.VISIBLE);
                        check3Layout.setVisibility(View.VISIBLE);
                        check4Layout.setVisibility(View.VISIBLE);
                        subscribeButton.setVisibility(View.VISIBLE);
                        recoverButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    };

    /**
     * Puts the screen into its busy state, then builds a new BillingClient bound to
     * purchaseUpdateListener and connects it. It runs from onCreate and again after a failed
     * purchase, and each call replaces billingClient. CloudPriceLoader receives the connection
     * callbacks.
     */
    public final void startBillingConnection() {
        spinnerLabel.setText(R.string.getting_plans);
        spinnerLabel.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.VISIBLE);
        check1Layout.setVisibility(View.INVISIBLE);
        check2Layout.setVisibility(View.INVISIBLE);
        check3Layout.setVisibility(View.INVISIBLE);
        check4Layout.setVisibility(View.INVISIBLE);
        subscribeButton.setVisibility(View.INVISIBLE);
        recoverButton.setVisibility(View.INVISIBLE);

        billingClient = BillingClient.newBuilder(this).setListener(purchaseUpdateListener).enablePendingPurchases().build();
        billingClient.startConnection(new CloudPriceLoader(this));
    }

    /**
     * Saves the token, and only for a purchased state grants premium and acknowledges. Example: a
     * pending purchase (state 2) gets its token saved but no "premium" flag and no
     * acknowledgement.
     */
    public final void handlePurchase(Purchase purchase) {

        SharedPreferences.Editor editor = getSharedPreferences("User", Context.MODE_PRIVATE).edit();
        // The token is written before the state check, so a pending purchase's token is stored as
        // well, encrypted by app.encrypt.
        editor.putString("subscriptionId", app.encrypt(purchase.getPurchaseToken()));
        editor.apply();

        // PURCHASED is 1 and PENDING is 2; only a purchased one is handled below
        int purchaseState = purchase.getPurchaseState();

        if (purchaseState == 1) {

            // This is the same "premium" = "ok" flag that the already-owned branch of the listener
            // writes.
            SharedPreferences.Editor premiumEditor = getSharedPreferences("User", Context.MODE_PRIVATE).edit();
            premiumEditor.putString("premium", "ok");
            premiumEditor.apply();

            boolean isAcknowledged = purchase.isAcknowledged();
            if (!isAcknowledged) {
                String purchaseToken = purchase.getPurchaseToken();
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
                // The acknowledgement is asynchronous and its result goes to
                // mAcknowledgePurchaseResponseListener. This branch opens no screen itself, unlike
                // the already-acknowledged branch below.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, mAcknowledgePurchaseResponseListener);
            } else {

                // An already acknowledged purchase needs no further call, so the success screen
                // opens at once.
                cloud.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Intent myIntent = new Intent(cloud.this, cloud_success.class);
                        startActivity(myIntent);
                    }
                });
            }
        }
    }

    /**
     * After the default back handling, a follow-up screen is picked from "cloudtheme". The first
     * three checks use endsWith and the rest use exact matches. Example: if the key is missing,
     * the JSONException leaves cloudtheme as "", no branch matches, and the list screen opens.
     */
    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        String cloudtheme = "";
        try {
            cloudtheme = app.config.getString("cloudtheme");
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        // The description is reset here as in onResume, even though the activity is leaving.
        descriptionView.setText(getString(R.string.cloud_desc));

        Intent intent;
        if (cloudtheme.endsWith("add")) {
            intent = new Intent(this, add.class);
        } else if (cloudtheme.endsWith("addnote")) {
            intent = new Intent(this, addnote.class);
        } else if (cloudtheme.endsWith("addpix")) {
            intent = new Intent(this, addpix.class);
        } else if (cloudtheme.equals("darkweb")) {
            intent = new Intent(this, premium_main_hacking.class);
        } else if (cloudtheme.equals("import")) {
            intent = new Intent(this, list.class);
            startActivity(intent);
            return;
        } else if (cloudtheme.equals("share")) {
            intent = new Intent(this, result.class);
        } else if (cloudtheme.equals("sharepix")) {
            intent = new Intent(this, resultpix.class);
        } else if (cloudtheme.equals("sharenote")) {
            intent = new Intent(this, resultnote.class);
        } else if (cloudtheme.equals("web")) {
            intent = new Intent(this, premium_camera_tip.class);
        } else if (cloudtheme.equals("smartpaths")) {
            intent = new Intent(this, premium_smartpaths.class);
        } else if (cloudtheme.equals("subscriptionerror")) {
            intent = new Intent(this, subscription_error.class);
        } else {
            intent = new Intent(this, list.class);
            startActivity(intent);
            return;
        }
        startActivity(intent);
    }

    /**
     * The up arrow is routed through onBackPressed, so it leads to the same screen as the back
     * button. Other items return false without calling super.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * Texts are refreshed on every resume from "cloudtheme". Any exception, including a missing
     * key, is printed and leaves whatever texts the views already hold.
     */
    @Override
    public final void onResume() {
        super.onResume();

        try {

            String cloudtheme = app.config.getString("cloudtheme");
            descriptionView.setText(getString(R.string.cloud_desc));

            // "add" and "addnote" share the password texts; "addpix" below differs only in its
            // supertitle.
            if (cloudtheme.endsWith("add") || cloudtheme.endsWith("addnote")) {
                supertitleView.setText(getString(R.string.cloud_manypasswords));
                item1View.setText(getString(R.string.cloud_item1));
                item2View.setText(getString(R.string.cloud_item2));
                item3View.setText(getString(R.string.cloud_item3));
                item4View.setText(getString(R.string.cloud_item4));
            } else if (cloudtheme.endsWith("addpix")) {
                supertitleView.setText(getString(R.string.cloud_manypix));
                item1View.setText(getString(R.string.cloud_item1));
                item2View.setText(getString(R.string.cloud_item2));
                item3View.setText(getString(R.string.cloud_item3));
                item4View.setText(getString(R.string.cloud_item4));
            } else if (cloudtheme.equals("darkweb")) {
                supertitleView.setText(getString(R.string.cloud_supertitledarkweb));
                item1View.setText(getString(R.string.cloud_item1darkweb));
                item2View.setText(getString(R.string.cloud_item2darkweb));
                item3View.setText(getString(R.string.cloud_item3darkweb));
                item4View.setText(getString(R.string.cloud_item4darkweb));
            } else if (cloudtheme.equals("import")) {
                supertitleView.setText(getString(R.string.cloud_supertitleimport));
                item1View.setText(getString(R.string.cloud_item1import));
                item2View.setText(getString(R.string.cloud_item2import));
                item3View.setText(getString(R.string.cloud_item3import));
                item4View.setText(getString(R.string.cloud_item4import));
            } else if (cloudtheme.equals("share")) {
                supertitleView.setText(getString(R.string.cloud_supertitleshare));
                item1View.setText(getString(R.string.cloud_item1share));
                item2View.setText(getString(R.string.cloud_item2share));
                item3View.setText(getString(R.string.cloud_item3share));
                item4View.setText(getString(R.string.cloud_item4share));
            } else if (cloudtheme.equals("sharenote")) {
                supertitleView.setText(getString(R.string.cloud_supertitleshare_note));
                item1View.setText(getString(R.string.cloud_item1share));
                item2View.setText(getString(R.string.cloud_item2share));
                item3View.setText(getString(R.string.cloud_item3share));
                item4View.setText(getString(R.string.cloud_item4share));
            } else if (cloudtheme.equals("sharepix")) {
                supertitleView.setText(getString(R.string.cloud_supertitleshare_pix));
                item1View.setText(getString(R.string.cloud_item1share));
                item2View.setText(getString(R.string.cloud_item2share));
                item3View.setText(getString(R.string.cloud_item3share));
                item4View.setText(getString(R.string.cloud_item4share));
            } else if (cloudtheme.equals("web")) {
                supertitleView.setText(getString(R.string.cloud_supertitleweb));
                item1View.setText(getString(R.string.cloud_item1web));
                item2View.setText(getString(R.string.cloud_item2web));
                item3View.setText(getString(R.string.cloud_item3web));
                item4View.setText(getString(R.string.cloud_item4web));
            } else if (cloudtheme.equals("subscriptionerror")) {
                supertitleView.setText(getString(R.string.cloud_supertitlesubscriptionerror));
                item1View.setText(getString(R.string.cloud_item1default));
                item2View.setText(getString(R.string.cloud_item2default));
                item3View.setText(getString(R.string.cloud_item3default));
                item4View.setText(getString(R.string.cloud_item4default));
            } else {
                supertitleView.setText(getString(R.string.cloud_supertitledefault));
                item1View.setText(getString(R.string.cloud_item1default));
                item2View.setText(getString(R.string.cloud_item2default));
                item3View.setText(getString(R.string.cloud_item3default));
                item4View.setText(getString(R.string.cloud_item4default));
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Only the default pause handling runs; the billing client stays as it is.
     */
    @Override
    public final void onPause() {
        super.onPause();

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cloud);

        // The action bar gets no shadow, a dark background, and a title that is an empty styled
        // span, so no title text is shown.
        getSupportActionBar().setElevation(0.0F);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#FFFFFF  face=\"Times New Roman\"></font>"));

        // Every view lookup must finish before startBillingConnection, which immediately changes
        // their visibility.
        app = (application) getApplication();
        subscribeButton = findViewById(R.id.subscribe);
        check1Layout = findViewById(R.id.check1);
        check2Layout = findViewById(R.id.check2);
        check3Layout = findViewById(R.id.check3);
        check4Layout = findViewById(R.id.check4);
        supertitleView = findViewById(R.id.supertitle);
        spinner = findViewById(R.id.spinner);
        spinnerLabel = findViewById(R.id.spinnerLabel);
        recoverButton = findViewById(R.id.recover);
        item1View = findViewById(R.id.password);
        item2View = findViewById(R.id.password2);
        item3View = findViewById(R.id.password3);
        item4View = findViewById(R.id.password4);
        descriptionView = findViewById(R.id.titledesc);

        startBillingConnection();
    }

    /**
     * Launches the same billing flow as subscribe with a different waiting label. For a product
     * the account already owns, the expected answer is code 7 in purchaseUpdateListener, which
     * restores premium access.
     */
    public void recover(View view) {

        spinnerLabel.setText(R.string.waiting_restore);
        spinnerLabel.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.VISIBLE);
        check1Layout.setVisibility(View.INVISIBLE);
        check2Layout.setVisibility(View.INVISIBLE);
        check3Layout.setVisibility(View.INVISIBLE);
        check4Layout.setVisibility(View.INVISIBLE);
        recoverButton.setVisibility(View.INVISIBLE);
        subscribeButton.setVisibility(View.INVISIBLE);

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);

    }

    /**
     * Hides the options and starts checkout for skuDetails. The final outcome arrives in
     * purchaseUpdateListener, not through this method's return value.
     */
    public void subscribe(View view) {

        spinnerLabel.setText(R.string.waiting_payment);
        spinnerLabel.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.VISIBLE);
        check1Layout.setVisibility(View.INVISIBLE);
        check2Layout.setVisibility(View.INVISIBLE);
        check3Layout.setVisibility(View.INVISIBLE);
        check4Layout.setVisibility(View.INVISIBLE);
        recoverButton.setVisibility(View.INVISIBLE);
        subscribeButton.setVisibility(View.INVISIBLE);

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        // The returned result only reports whether the flow launched, and its code is just logged;
        // the buttons stay hidden until the listener restores them.
        BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
        // Handle the result.

        Log.e("responsecode", "" + billingResult.getResponseCode());

    }

}
