package callbacks;

import android.view.View;

import br.com.mirovan.isenhas.list;

/**
 * list's alert badge: shows the number of weak or reused entries on the alert menu item, or hides
 * it when there are none.
 */
public final class AlertCountUpdater implements Runnable {
  public final list list;
  public final int count;
  public AlertCountUpdater(list list, int count) { this.list = list; this.count = count; }

  @Override
  public final void run() {
    // A zero count hides the badge and returns before the menu item is shown.
    if (count == 0) {
      list.alertCount.setVisibility(View.GONE);
      return;
    }
    list.alertCount.setVisibility(View.VISIBLE);
    list.alertItem.setVisible(true);
    // Caps the label at three characters: 150 shows "+99", and 42 shows "42".
    if (count > 99) {
      list.alertCount.setText("+99");
    } else {
      list.alertCount.setText(String.valueOf(count));
    }
    list.alertCount.setVisibility(View.VISIBLE);
  }
}
