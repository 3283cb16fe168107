/*
 * Dialog button handler that only dismisses the dialog it is attached to; the import screen uses
 * it for its cancel button.
 */
package br.com.mirovan.isenhas.premium;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
