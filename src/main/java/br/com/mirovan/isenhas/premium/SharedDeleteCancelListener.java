/*
 * Closes the shared-note removal dialog on cancel, so the note stays shared and nothing is sent.
 */
package br.com.mirovan.isenhas.premium;

import android.content.DialogInterface;

public final class SharedDeleteCancelListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            //Cancelled So let's do nothing
            dialog.dismiss();
        }
}
