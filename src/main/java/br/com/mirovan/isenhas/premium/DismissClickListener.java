/*
 * Closes whichever dialog it is attached to when one of its buttons is pressed, and does nothing
 * else.
 */
package br.com.mirovan.isenhas.premium;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    dialog.dismiss();
  }
}
