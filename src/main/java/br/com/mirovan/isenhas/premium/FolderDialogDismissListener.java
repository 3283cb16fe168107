/*
 * Dismisses the dialog whose button was clicked and does nothing else; the folder picker uses it
 * for its Ok button.
 */
package br.com.mirovan.isenhas.premium;

import android.content.DialogInterface;

public final class FolderDialogDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
