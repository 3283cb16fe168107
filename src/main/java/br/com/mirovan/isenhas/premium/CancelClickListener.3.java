package br.com.mirovan.isenhas.premium;

import android.content.DialogInterface;

/**
 * Negative-button handler that only dismisses, leaving import state unchanged.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
