package br.com.mirovan.isenhas.premium;

import android.content.DialogInterface;

/**
 * Closes the dialog without further action; cancels shared-item deletion.
 */
public final class CancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
