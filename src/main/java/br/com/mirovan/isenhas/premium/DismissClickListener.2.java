package br.com.mirovan.isenhas.premium;

import android.content.DialogInterface;

/**
 * Button handler that only closes the dialog, used for the cancel choice.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
