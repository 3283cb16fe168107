/*
 * Runnable that shows a loaded subscription price. It builds the button label from the first
 * SkuDetails in the list and stores both the label and that SkuDetails on the activity. It then
 * swaps the spinner for the four check rows and shows the subscribe and recover buttons.
 */
package br.com.mirovan.isenhas.cloud;

import android.view.View;

import android.widget.Button;

import br.com.mirovan.isenhas.R;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public final class UpdatePriceTask implements Runnable {

    public final br.com.mirovan.isenhas.cloud.CloudPriceLoader.PriceLoadCallback host;
    /**
     * Raw list; each entry is cast to SkuDetails when read.
     */
    public final List skuDetailsList;

    @Override
    public final void run() {
        try {
            // The label is the subscribe string, a space, the price, a slash, then the month
            // string. For a price of "$1.99" that gives "<subscribe> $1.99/<month>". An empty list
            // throws at get(0); the catch prints the error, and no view changes.
            String text = this.host.loader.activity.getString(R.string.subscribe_button) + " " + ((SkuDetails) this.skuDetailsList.get(0)).getPrice() + "/" + this.host.loader.activity.getString(R.string.month);
            this.host.loader.activity.statusText = text;
            this.host.loader.activity.skuDetails = (SkuDetails) this.skuDetailsList.get(0);
            Button subscribeButton = this.host.loader.activity.subscribeButton;
            subscribeButton.setText(text);
            this.host.loader.activity.spinnerLabel.setVisibility(View.INVISIBLE);
            this.host.loader.activity.spinner.setVisibility(View.INVISIBLE);
            this.host.loader.activity.check1Layout.setVisibility(View.VISIBLE);
            this.host.loader.activity.check2Layout.setVisibility(View.VISIBLE);
            this.host.loader.activity.check3Layout.setVisibility(View.VISIBLE);
            this.host.loader.activity.check4Layout.setVisibility(View.VISIBLE);
            this.host.loader.activity.subscribeButton.setVisibility(View.VISIBLE);
            this.host.loader.activity.recoverButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Keeps a reference to the given list itself; no copy is made.
     */
    public UpdatePriceTask(br.com.mirovan.isenhas.cloud.CloudPriceLoader.PriceLoadCallback host, ArrayList skuDetailsList) {
        super();
        this.host = host;
        this.skuDetailsList = skuDetailsList;
    }
}
