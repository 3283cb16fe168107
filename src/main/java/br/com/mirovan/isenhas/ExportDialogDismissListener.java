/*
 * Closes the dialog whose button was clicked, and takes no other action.
 */
package br.com.mirovan.isenhas;

import android.content.DialogInterface;

public final class ExportDialogDismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int id) {

        dialog.dismiss();

    }
}
