/*
 * Closes the delete confirmation dialog on cancel, so no removal request is sent.
 */
package br.com.mirovan.isenhas.premium;

import android.content.DialogInterface;

public final class NoteDeleteCancelListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //Cancelled So let's do nothing
        dialog.dismiss();
    }
}
