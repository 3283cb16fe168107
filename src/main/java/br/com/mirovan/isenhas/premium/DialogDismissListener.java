/*
 * Closes the dialog whose button was pressed and does nothing else, so an upload's pending rows
 * stay untouched when Cancel is chosen.
 */
package br.com.mirovan.isenhas.premium;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The button id is ignored, so any button given this listener only dismisses.
        dialog.dismiss();
    }
}
