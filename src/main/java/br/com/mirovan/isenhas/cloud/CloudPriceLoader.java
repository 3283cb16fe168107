package br.com.mirovan.isenhas.cloud;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * cloud's billing setup listener: once connected it asks for the subscription's details, which
 * PriceLoadCallback hands to UpdatePriceTask. A failed setup does nothing, so the spinner stays.
 */
public final class CloudPriceLoader implements BillingClientStateListener {

    public final cloud activity;

    public CloudPriceLoader(cloud activity) {this.activity = activity;}

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        // The BillingClient is ready. Query the subscription's details here.
        if (responseCode == 0) {
            ArrayList<String> skuList = new ArrayList<>();
            skuList.add("br.com.example.isenhaspremium");

            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.SUBS).build();
            activity.billingClient.querySkuDetailsAsync(params, new PriceLoadCallback(this));
        }
    }

    @Override
    public final void onBillingServiceDisconnected() {
    }

    /**
     * Shows the answered details through UpdatePriceTask on the UI thread.
     */
    public static final class PriceLoadCallback implements SkuDetailsResponseListener {

        public final CloudPriceLoader loader;

        public PriceLoadCallback(CloudPriceLoader loader) {this.loader = loader;}

        @Override
        public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
            loader.activity.runOnUiThread(new UpdatePriceTask(this, new ArrayList<>(list)));
        }
    }
}
