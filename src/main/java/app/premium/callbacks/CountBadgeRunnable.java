package app.premium.callbacks;

import android.view.View;

import br.com.mirovan.isenhas.premium.premium_list;

public final class CountBadgeRunnable implements Runnable {
  public final premium_list activity;
  public final int n_IncidentCount;
  public CountBadgeRunnable(premium_list activity, int i) { this.activity = activity; n_IncidentCount = i; }

  @Override
  public final void run() {
    // A zero count hides the badge and returns before the menu item is shown or refreshed.
    if (n_IncidentCount == 0) {
      activity.settingsCountView.setVisibility(View.GONE);
      return;
    }
    activity.settingsCountView.setVisibility(View.VISIBLE);
    activity.settingsMenuItem.setVisible(true);
    // Caps the label at three characters: 150 shows "+99", and 42 shows "42".
    if (n_IncidentCount > 99) {
      activity.settingsCountView.setText("+99");
    } else {
      activity.settingsCountView.setText(String.valueOf(n_IncidentCount));
    }
    activity.settingsCountView.setVisibility(View.VISIBLE);
    activity.getDelegate().invalidateOptionsMenu();
  }
}
