/*
 * Updates premium_list's settings badge from a count fixed at construction. Zero hides the badge;
 * any other count is shown as its number, capped to "+99" from 100 up.
 */
package app.premium.callbacks;

import android.view.View;

import br.com.mirovan.isenhas.premium.premium_list;

public final class CountBadgeRunnable implements Runnable {
  public final premium_list activity;
  public final int count;
  public CountBadgeRunnable(premium_list activity, int count) { this.activity = activity; this.count = count; }

  @Override
  public final void run() {
    if (count == 0) {
      activity.settingsCountView.setVisibility(View.GONE);
      return;
    }
    activity.settingsCountView.setVisibility(View.VISIBLE);
    activity.settingsMenuItem.setVisible(true);
    if (count > 99) {
      activity.settingsCountView.setText("+99");
    } else {
      activity.settingsCountView.setText(String.valueOf(count));
    }
    activity.settingsCountView.setVisibility(View.VISIBLE);
    // Rebuilds the options menu so that the settings item made visible above appears.
    activity.getDelegate().invalidateOptionsMenu();
  }
}
