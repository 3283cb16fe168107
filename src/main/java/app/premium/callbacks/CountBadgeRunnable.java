package app.premium.callbacks;

import android.view.View;

import br.com.mirovan.isenhas.premium.premium_list;

public final class CountBadgeRunnable implements Runnable {
  public final premium_list premium;
  public final int n_IncidentCount;
  public CountBadgeRunnable(premium_list premium, int i) { this.premium = premium; n_IncidentCount = i; }

  @Override
  public final void run() {
    // A zero count hides the badge and returns before the menu item is shown or refreshed.
    if (n_IncidentCount == 0) {
      premium.settingsCountView.setVisibility(View.GONE);
      return;
    }
    premium.settingsCountView.setVisibility(View.VISIBLE);
    premium.settingsMenuItem.setVisible(true);
    // Caps the label at three characters: 150 shows "+99", and 42 shows "42".
    if (n_IncidentCount > 99) {
      premium.settingsCountView.setText("+99");
    } else {
      premium.settingsCountView.setText(String.valueOf(n_IncidentCount));
    }
    premium.settingsCountView.setVisibility(View.VISIBLE);
    premium.getDelegate().invalidateOptionsMenu();
  }
}
