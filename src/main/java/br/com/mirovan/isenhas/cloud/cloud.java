package br.com.mirovan.isenhas.cloud;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.list;
import br.com.mirovan.isenhas.premium.premium_camera_tip;
import br.com.mirovan.isenhas.premium.premium_smartpaths;
import br.com.mirovan.isenhas.resultnote;
import br.com.mirovan.isenhas.resultpix;
import br.com.mirovan.isenhas.subscription_error;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.c;
import com.google.firebase.analytics.FirebaseAnalytics;


import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONException;

import billing.AcknowledgeCallback;
import billing.AcknowledgeTask;
import billing.AcknowledgeTimeoutTask;
import billing.BillingServiceConnection;
import billing.BroadcastManager;
import billing.PurchasesListener;
import billing.PurchasesReceiver;
import billing.QuerySkuDetailsTask;
import billing.QuerySkuDetailsTimeoutTask;
import billing.SetupListener;
import billing.SkuDetailsListener;
import billingevents.BillingEvents;
import billinglog.BillingLog;
import billingparams.AcknowledgeParams;
import androidx.appcompat.app.AppCompatActivity;

public class cloud extends AppCompatActivity {
    public String statusText = "";
    public a_2 billingClient;
    public SkuDetails skuDetails;
    public Button subscribeButton;
    public LinearLayout check1Layout;
    public LinearLayout check2Layout;
    public LinearLayout check3Layout;
    public LinearLayout check4Layout;

    public TextView password1View, password2View, password3View, password4View, supertitleView, spinnerLabel, descriptionView;
    public ProgressBar spinner;
    public Button recoverButton;
    public br.com.mirovan.isenhas.application app;
    public AcknowledgeCallback mAcknowledgePurchaseResponseListener = new AcknowledgeCallback() {
        @Override
        public final void onAcknowledgeResponse() {
            runOnUiThread(new OpenSuccessTask(this));

        }
    };

    public PurchasesListener purchaseUpdateListener = new PurchasesListener() {
        @Override
        public final void onPurchasesUpdated(c billingResult, List<Purchase> purchases) {
            int responseCode = billingResult.a;
            // And handle response from purchases
            if (responseCode == 0 && purchases != null) {

                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(cloud.this);
                Bundle bundle = new Bundle();
                mFirebaseAnalytics.logEvent("new_purchase", bundle);

                try {
                    handlePurchase(purchases.get(0));
                } catch (Exception exception) {
                    exception.printStackTrace();
                    startBillingConnection();
                }
            }
            // Handle other error codes here
            else if (responseCode == 1) {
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

        if (purchaseUpdateListener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        billingClient = new a_2(this, purchaseUpdateListener);
        SetupListener onBillingClientSetupFinishedListener = new SetupListener() {
            @Override
            public final void onSetupFinished(c billingResult) {
                int respo = billingResult.a;
                // The BillingClient is ready. Query the subscription's details here.
                if (respo == 0) {
                    ArrayList<String> skuList = new ArrayList<>();
                    skuList.add("br.com.example.isenhaspremium");

                    SkuDetailsListener listener = new SkuDetailsListener() {
                        @Override
                        public final void onSkuDetailsResponse(ArrayList skuDetailsList) {
                            runOnUiThread(new UpdatePriceTask(this, skuDetailsList));
                        }
                    };

                    ArrayList<String> skuListCopy = new ArrayList<>(skuList);

                    a_2 billingClient = cloud.this.billingClient;
                    String itemType = "subs";
                    boolean ok = true;

                    if (!billingClient.H()) {
                        ok = false;
                        billingClient.o.logFailure(BillingEvents.failure(2, 8, com.android.billingclient.api.d_2.j));
                        listener.onSkuDetailsResponse(null);
                    } else if (TextUtils.isEmpty(itemType)) {

                        ok = false;

                        BillingLog.warn("BillingClient", "Please fix the input params. SKU type can't be empty.");
                        billingClient.o.logFailure(BillingEvents.failure(49, 8, com.android.billingclient.api.d_2.e));
                        listener.onSkuDetailsResponse(null);
                    }
                    if (ok) {
                        Future future = billingClient.M(new QuerySkuDetailsTask(billingClient, itemType, skuListCopy, listener), 30000L, new QuerySkuDetailsTimeoutTask(billingClient, 0, listener), billingClient.J());
                        if (future == null) {
                            c billingResult2 = billingClient.j != 0 && billingClient.j != 3 ? com.android.billingclient.api.d_2.h : com.android.billingclient.api.d_2.j;
                            billingClient.o.logFailure(BillingEvents.failure(25, 8, billingResult2));
                            listener.onSkuDetailsResponse(null);
                        }
                    }
                }
            }
        };

        a_2 baseClient = billingClient;
        if (baseClient.H()) {
            BillingLog.info("BillingClient", "Service connection is valid. No need to re-initialize.");
            baseClient.o.logSuccess(BillingEvents.success(6));
            onBillingClientSetupFinishedListener.onSetupFinished(com.android.billingclient.api.d_2.i);
        } else {
            int bindFlags = 1;
            if (baseClient.j == 1) {
                BillingLog.warn("BillingClient", "Client is already in the process of connecting to billing service.");
                baseClient.o.logFailure(BillingEvents.failure(37, 6, com.android.billingclient.api.d_2.d));
                onBillingClientSetupFinishedListener.onSetupFinished(com.android.billingclient.api.d_2.d);
            } else if (baseClient.j == 3) {
                BillingLog.warn("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
                baseClient.o.logFailure(BillingEvents.failure(38, 6, com.android.billingclient.api.d_2.j));
                onBillingClientSetupFinishedListener.onSetupFinished(com.android.billingclient.api.d_2.j);
            } else {
                baseClient.j = 1;
                BroadcastManager connector = baseClient.m;
                IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                intentFilter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
                PurchasesReceiver intf = (PurchasesReceiver) connector.receiver;
                Context activityContext = (Context) connector.context;
                if (!intf.registered) {
                    Context context = activityContext;
                    context.registerReceiver((PurchasesReceiver) intf.manager.receiver, intentFilter);
                    intf.registered = true;
                }


                BillingLog.info("BillingClient", "Starting in-app billing setup.");
                baseClient.q = new BillingServiceConnection(baseClient, onBillingClientSetupFinishedListener);
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");


                List<ResolveInfo> intentServices = baseClient.n.getPackageManager().queryIntentServices(intent, 0);
                int errorCode = 1;
                if (intentServices != null && !intentServices.isEmpty()) {
                    ServiceInfo serviceInfo = intentServices.get(0).serviceInfo;
                    if (serviceInfo == null) {

                        // Continua abaixo
                    } else {
                        String packageName = serviceInfo.packageName;
                        String className = serviceInfo.name;
                        if (!"com.android.vending".equals(packageName) || className == null) {

                            errorCode = 40;

                            BillingLog.warn("BillingClient", "The device doesn't have valid Play Store.");
                        } else {
                            ComponentName componentName = new ComponentName(packageName, className);
                            Intent explicitServiceIntent = new Intent(intent);
                            explicitServiceIntent.setComponent(componentName);

                            explicitServiceIntent.putExtra("playBillingLibraryVersion", baseClient.k);
                            if (baseClient.n.bindService(explicitServiceIntent, baseClient.q, bindFlags)) {
                                BillingLog.info("BillingClient", "Service was bonded successfully.");
                                return;
                            }


                            errorCode = 39;
                            BillingLog.warn("BillingClient", "Connection to Billing service is blocked.");
                        }
                    }
                } else {
                    errorCode = 41;
                }
                baseClient.j = 0;
                BillingLog.info("BillingClient", "Billing service unavailable on device.");
                baseClient.o.logFailure(BillingEvents.failure(errorCode, 6, com.android.billingclient.api.d_2.c));
                onBillingClientSetupFinishedListener.onSetupFinished(com.android.billingclient.api.d_2.c);
            }
        }
    }

    public final void handlePurchase(Purchase purchase) {

        SharedPreferences.Editor editor = getSharedPreferences("User", Context.MODE_PRIVATE).edit();
        editor.putString("subscriptionId", app.encrypt(purchase.c.optString("token", purchase.c.optString("purchaseToken"))));
        editor.apply();

        // A raw state of 4 is pending (2); every other value counts as purchased (1)
        int purchaseState = purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2;

        if (purchaseState == 1) {

            SharedPreferences.Editor premiumEditor = getSharedPreferences("User", Context.MODE_PRIVATE).edit();
            premiumEditor.putString("premium", "ok");
            premiumEditor.apply();

            boolean isAcknowledged = purchase.c.optBoolean("acknowledged", true);
            if (!isAcknowledged) {
                String purchaseToken = purchase.c.optString("token", purchase.c.optString("purchaseToken"));
                if (purchaseToken == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                }
                AcknowledgeParams acknowledgePurchaseParams = new AcknowledgeParams();
                acknowledgePurchaseParams.purchaseToken = purchaseToken;
                AcknowledgeCallback listener = mAcknowledgePurchaseResponseListener;
                a_2 baseClient = billingClient;
                if (!baseClient.H()) {
                    baseClient.o.logFailure(BillingEvents.failure(2, 3, com.android.billingclient.api.d_2.j));
                    listener.onAcknowledgeResponse();
                } else {
                    if (TextUtils.isEmpty(acknowledgePurchaseParams.purchaseToken)) {
                        BillingLog.warn("BillingClient", "Please provide a valid purchase token.");
                        baseClient.o.logFailure(BillingEvents.failure(26, 3, com.android.billingclient.api.d_2.g));
                        listener.onAcknowledgeResponse();
                    } else if (!baseClient.u) {
                        baseClient.o.logFailure(BillingEvents.failure(27, 3, com.android.billingclient.api.d_2.b));
                        listener.onAcknowledgeResponse();
                    } else {
                        Future future = baseClient.M(new AcknowledgeTask(baseClient, acknowledgePurchaseParams, listener, 0), 30000L, new AcknowledgeTimeoutTask(baseClient, 0, listener), baseClient.J());
                        if (future == null) {
                            c billingResult2 = baseClient.j != 0 && baseClient.j != 3 ? com.android.billingclient.api.d_2.h : com.android.billingclient.api.d_2.j;
                            baseClient.o.logFailure(BillingEvents.failure(25, 3, billingResult2));
                            listener.onAcknowledgeResponse();
                        }
                    }
                }
            } else {

                cloud.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Intent myIntent = new Intent(cloud.this, cloud_success.class);
                        startActivity(myIntent);
                    }
                });
            }
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        String cloudtheme = "";
        try {
            cloudtheme = app.settings.getString("cloudtheme");
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        descriptionView.setText(getString(R.string.cloud_desc));

        Intent startactivity;
        if (cloudtheme.endsWith("add")) {
            startactivity = new Intent(this, br.com.mirovan.isenhas.add.class);
        } else if (cloudtheme.endsWith("addnote")) {
            startactivity = new Intent(this, br.com.mirovan.isenhas.addnote.class);
        } else if (cloudtheme.endsWith("addpix")) {
            startactivity = new Intent(this, br.com.mirovan.isenhas.addpix.class);
        } else if (cloudtheme.equals("darkweb")) {
            startactivity = new Intent(this, br.com.mirovan.isenhas.premium.premium_main_hacking.class);
        } else if (cloudtheme.equals("import")) {
            startactivity = new Intent(this, br.com.mirovan.isenhas.list.class);
            startActivity(startactivity);
            return;
        } else if (cloudtheme.equals("share")) {
            startactivity = new Intent(this, br.com.mirovan.isenhas.result.class);
        } else if (cloudtheme.equals("sharepix")) {
            startactivity = new Intent(this, resultpix.class);
        } else if (cloudtheme.equals("sharenote")) {
            startactivity = new Intent(this, resultnote.class);
        } else if (cloudtheme.equals("web")) {
            startactivity = new Intent(this, premium_camera_tip.class);
        } else if (cloudtheme.equals("smartpaths")) {
            startactivity = new Intent(this, premium_smartpaths.class);
        } else if (cloudtheme.equals("subscriptionerror")) {
            startactivity = new Intent(this, subscription_error.class);
        } else {
            startactivity = new Intent(this, list.class);
            startActivity(startactivity);
            return;
        }
        startActivity(startactivity);
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }


    @Override
    public final void onResume() {
        super.onResume();

        try {

            String cloudtheme = app.settings.getString("cloudtheme");
            descriptionView.setText(getString(R.string.cloud_desc));

            if (cloudtheme.endsWith("add") || cloudtheme.endsWith("addnote")) {
                supertitleView.setText(getString(R.string.cloud_manypasswords));
                password1View.setText(getString(R.string.cloud_item1));
                password2View.setText(getString(R.string.cloud_item2));
                password3View.setText(getString(R.string.cloud_item3));
                password4View.setText(getString(R.string.cloud_item4));
            } else if (cloudtheme.endsWith("addpix")) {
                supertitleView.setText(getString(R.string.cloud_manypix));
                password1View.setText(getString(R.string.cloud_item1));
                password2View.setText(getString(R.string.cloud_item2));
                password3View.setText(getString(R.string.cloud_item3));
                password4View.setText(getString(R.string.cloud_item4));
            } else if (cloudtheme.equals("darkweb")) {
                supertitleView.setText(getString(R.string.cloud_supertitledarkweb));
                password1View.setText(getString(R.string.cloud_item1darkweb));
                password2View.setText(getString(R.string.cloud_item2darkweb));
                password3View.setText(getString(R.string.cloud_item3darkweb));
                password4View.setText(getString(R.string.cloud_item4darkweb));
            } else if (cloudtheme.equals("import")) {
                supertitleView.setText(getString(R.string.cloud_supertitleimport));
                password1View.setText(getString(R.string.cloud_item1import));
                password2View.setText(getString(R.string.cloud_item2import));
                password3View.setText(getString(R.string.cloud_item3import));
                password4View.setText(getString(R.string.cloud_item4import));
            } else if (cloudtheme.equals("share")) {
                supertitleView.setText(getString(R.string.cloud_supertitleshare));
                password1View.setText(getString(R.string.cloud_item1share));
                password2View.setText(getString(R.string.cloud_item2share));
                password3View.setText(getString(R.string.cloud_item3share));
                password4View.setText(getString(R.string.cloud_item4share));
            } else if (cloudtheme.equals("sharenote")) {
                supertitleView.setText(getString(R.string.cloud_supertitleshare_note));
                password1View.setText(getString(R.string.cloud_item1share));
                password2View.setText(getString(R.string.cloud_item2share));
                password3View.setText(getString(R.string.cloud_item3share));
                password4View.setText(getString(R.string.cloud_item4share));
            } else if (cloudtheme.equals("sharepix")) {
                supertitleView.setText(getString(R.string.cloud_supertitleshare_pix));
                password1View.setText(getString(R.string.cloud_item1share));
                password2View.setText(getString(R.string.cloud_item2share));
                password3View.setText(getString(R.string.cloud_item3share));
                password4View.setText(getString(R.string.cloud_item4share));
            } else if (cloudtheme.equals("web")) {
                supertitleView.setText(getString(R.string.cloud_supertitleweb));
                password1View.setText(getString(R.string.cloud_item1web));
                password2View.setText(getString(R.string.cloud_item2web));
                password3View.setText(getString(R.string.cloud_item3web));
                password4View.setText(getString(R.string.cloud_item4web));
            } else if (cloudtheme.equals("subscriptionerror")) {
                supertitleView.setText(getString(R.string.cloud_supertitlesubscriptionerror));
                password1View.setText(getString(R.string.cloud_item1default));
                password2View.setText(getString(R.string.cloud_item2default));
                password3View.setText(getString(R.string.cloud_item3default));
                password4View.setText(getString(R.string.cloud_item4default));
            } else {
                supertitleView.setText(getString(R.string.cloud_supertitledefault));
                password1View.setText(getString(R.string.cloud_item1default));
                password2View.setText(getString(R.string.cloud_item2default));
                password3View.setText(getString(R.string.cloud_item3default));
                password4View.setText(getString(R.string.cloud_item4default));
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cloud);

        getSupportActionBar().setElevation(0.0F);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#FFFFFF  face=\"Times New Roman\"></font>"));

        app = (br.com.mirovan.isenhas.application) getApplication();
        subscribeButton = findViewById(R.id.subscribe);
        check1Layout = findViewById(R.id.check1);
        check2Layout = findViewById(R.id.check2);
        check3Layout = findViewById(R.id.check3);
        check4Layout = findViewById(R.id.check4);
        supertitleView = findViewById(R.id.supertitle);
        spinner = findViewById(R.id.spinner);
        spinnerLabel = findViewById(R.id.spinnerLabel);
        recoverButton = findViewById(R.id.recover);
        password1View = findViewById(R.id.password);
        password2View = findViewById(R.id.password2);
        password3View = findViewById(R.id.password3);
        password4View = findViewById(R.id.password4);
        ImageView copy4View = findViewById(R.id.copy4);
        descriptionView = findViewById(R.id.titledesc);

        startBillingConnection();
    }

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

        b_2.a_2 billingFlowParamsBuilder = new b_2.a_2();
        ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
        skuDetailsList.add(skuDetails);
        billingFlowParamsBuilder.a = skuDetailsList;
        b_2 billingFlowParams = billingFlowParamsBuilder.a();
        c billingResult = billingClient.I(this, billingFlowParams);


    }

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

        b_2.a_2 billingFlowParamsBuilder = new b_2.a_2();
        ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
        skuDetailsList.add(skuDetails);
        billingFlowParamsBuilder.a = skuDetailsList;
        b_2 billingFlowParams = billingFlowParamsBuilder.a();
        c billingResult = billingClient.I(this, billingFlowParams);
        // Handle the result.

        Log.e("responsecode", "" + billingResult.a);

    }

}
