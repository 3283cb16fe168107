package br.com.mirovan.isenhas.cloud;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

/**
 * cloud's acknowledge listener: whatever the outcome, it opens cloud_success through
 * OpenSuccessTask on the UI thread.
 */
public final class CloudSuccessHost implements AcknowledgePurchaseResponseListener {

    public final cloud activity;

    public CloudSuccessHost(cloud activity) {this.activity = activity;}

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        activity.runOnUiThread(new OpenSuccessTask(this));
    }
}
