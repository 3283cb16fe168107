/*
 * Closes the dialog and restarts theft monitoring, which throws if TheftSensorMonitor was never
 * initialized.
 */
package br.com.mirovan.isenhas;

import android.content.DialogInterface;

public final class TheftDialogDismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int id) {

        dialog.dismiss();
        TheftSensorMonitor.getInstance().startMonitoring();

    }
}
