/*
 * Runnable for premium_list's hacking badge. count is final and the only constructor sets it to 0,
 * so each run() hides hackingCountView and returns at the first check, leaving hackingActionItem
 * and the options menu untouched.
 */
package app.premium.callbacks;

import android.view.View;

import br.com.mirovan.isenhas.premium.premium_list;

public final class HackingBadgeRunnable implements Runnable {
  public final premium_list activity;
  public final int count;
  public HackingBadgeRunnable(premium_list activity) { this.activity = activity; this.count = 0; }

  @Override
  public final void run() {
    if (count == 0) {
      activity.hackingCountView.setVisibility(View.GONE);
      return;
    }
    activity.hackingCountView.setVisibility(View.VISIBLE);
    activity.hackingActionItem.setVisible(true);
    if (count > 99) {
      activity.hackingCountView.setText("+99");
    } else {
      activity.hackingCountView.setText(String.valueOf(count));
    }
    activity.hackingCountView.setVisibility(View.VISIBLE);
    activity.getDelegate().invalidateOptionsMenu();
  }
}
