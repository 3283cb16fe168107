/*
 * Runnable that starts the cloud_success activity from the host's activity, using an explicit
 * intent with no extras.
 */
package br.com.mirovan.isenhas.cloud;

import android.content.Intent;

public final class OpenSuccessTask implements Runnable {

    public final br.com.mirovan.isenhas.cloud.CloudSuccessHost host;

    public OpenSuccessTask(br.com.mirovan.isenhas.cloud.CloudSuccessHost host) {this.host = host;}

    @Override
    public final void run() {
        Intent intent = new Intent(host.activity, cloud_success.class);
        host.activity.startActivity(intent);
    }
}
