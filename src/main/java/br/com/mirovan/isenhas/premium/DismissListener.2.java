package br.com.mirovan.isenhas.premium;

import android.content.DialogInterface;

/**
 * Shared cancel handler: it only closes the dialog.
 */
public final class DismissListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
