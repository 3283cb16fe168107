/*
 * Dialog button listener that only dismisses its dialog; resultpix uses it for the delete dialog's
 * cancel button.
 */
package br.com.mirovan.isenhas;

import android.content.DialogInterface;

public final class PixCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.dismiss();
    }
}
