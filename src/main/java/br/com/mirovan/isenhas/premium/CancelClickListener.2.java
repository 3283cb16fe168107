package br.com.mirovan.isenhas.premium;

import android.content.DialogInterface;

/**
 * Shared negative-button handler that only dismisses its dialog.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int n) {
        dialog.dismiss();
    }
}
