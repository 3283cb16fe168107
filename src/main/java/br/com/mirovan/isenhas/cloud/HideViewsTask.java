/*
 * Runnable that takes the host loader's activity out of its loading state. It hides the spinner
 * and its label and shows the four check rows. The subscribe and recover buttons are hidden, which
 * differs from UpdatePriceTask, where both become visible.
 */
package br.com.mirovan.isenhas.cloud;

import android.view.View;

public final class HideViewsTask implements Runnable {

    public final br.com.mirovan.isenhas.cloud.CloudPriceLoader host;

    public HideViewsTask(br.com.mirovan.isenhas.cloud.CloudPriceLoader host) {this.host = host;}

    @Override
    public final void run() {
        this.host.activity.spinnerLabel.setVisibility(View.INVISIBLE);
        this.host.activity.spinner.setVisibility(View.INVISIBLE);
        this.host.activity.check1Layout.setVisibility(View.VISIBLE);
        this.host.activity.check2Layout.setVisibility(View.VISIBLE);
        this.host.activity.check3Layout.setVisibility(View.VISIBLE);
        this.host.activity.check4Layout.setVisibility(View.VISIBLE);
        this.host.activity.subscribeButton.setVisibility(View.INVISIBLE);
        this.host.activity.recoverButton.setVisibility(View.INVISIBLE);
    }
}
