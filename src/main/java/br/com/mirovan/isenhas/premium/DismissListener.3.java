package br.com.mirovan.isenhas.premium;

import android.content.DialogInterface;

/**
 * Fecha o diálogo de alerta ao ser clicado.
 */

public final class DismissListener implements DialogInterface.OnClickListener {
    /**
     * Ignores which button was pressed. It only dismisses the dialog.
     */
    @Override
    public void onClick(DialogInterface dia, int whichButton) {
        dia.dismiss();
    }
}
