package callbacks;

import android.view.View;

import br.com.mirovan.isenhas.list;

/**
 * list's alert badge: shows the number of weak or reused entries on the alert menu item, or hides
 * it when there are none.
 */
public final class AlertCountUpdater implements Runnable {
  public final list list;
  public final int n_IncidentCount;
  public AlertCountUpdater(list list, int i) { this.list = list; n_IncidentCount = i; }

  @Override
  public final void run() {
    // A zero count hides the badge and returns before the menu item is shown.
    if (n_IncidentCount == 0) {
      list.alertCount.setVisibility(View.GONE);
      return;
    }
    list.alertCount.setVisibility(View.VISIBLE);
    list.alertItem.setVisible(true);
    // Caps the label at three characters: 150 shows "+99", and 42 shows "42".
    if (n_IncidentCount > 99) {
      list.alertCount.setText("+99");
    } else {
      list.alertCount.setText(String.valueOf(n_IncidentCount));
    }
    list.alertCount.setVisibility(View.VISIBLE);
  }
}
