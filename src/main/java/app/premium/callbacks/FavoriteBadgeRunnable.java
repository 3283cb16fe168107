package app.premium.callbacks;

import android.view.View;

import br.com.mirovan.isenhas.premium.premium_list;

public final class FavoriteBadgeRunnable implements Runnable {
  public final premium_list premium;
  public final int n_IncidentCount;
  public FavoriteBadgeRunnable(premium_list premium) { this.premium = premium; this.n_IncidentCount = 0; }

  @Override
  public final void run() {
    // A zero count hides hackingCountView and returns before hackingActionItem is shown.
    if (n_IncidentCount == 0) {
      premium.hackingCountView.setVisibility(View.GONE);
      return;
    }
    premium.hackingCountView.setVisibility(View.VISIBLE);
    premium.hackingActionItem.setVisible(true);
    // Caps the label at three characters: 150 shows "+99", and 7 shows "7".
    if (n_IncidentCount > 99) {
      premium.hackingCountView.setText("+99");
    } else {
      premium.hackingCountView.setText(String.valueOf(n_IncidentCount));
    }
    premium.hackingCountView.setVisibility(View.VISIBLE);
    premium.getDelegate().invalidateOptionsMenu();
  }
}
