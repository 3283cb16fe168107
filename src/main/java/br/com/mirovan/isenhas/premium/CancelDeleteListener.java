/*
 * Dialog button handler that does nothing but dismiss its dialog; remove() uses it as the cancel
 * button when deleting an entry the user owns.
 */
package br.com.mirovan.isenhas.premium;

import android.content.DialogInterface;

public final class CancelDeleteListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
