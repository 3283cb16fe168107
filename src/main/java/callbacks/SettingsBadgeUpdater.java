package callbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import br.com.mirovan.isenhas.list;

/**
 * list's settings badge: one for each of "pathsAlert" and "autofillAlert" not yet "ok" (the smart
 * paths and autofill screens set them), as premium_list counts them.
 */
public final class SettingsBadgeUpdater implements Runnable {
  public final list list;
  public SettingsBadgeUpdater(list list) { this.list = list; }

  @Override
  public final void run() {
    SharedPreferences settings = list.getSharedPreferences("User", Context.MODE_PRIVATE);
    int count = 0;
    if (!settings.getString("pathsAlert", "NOTOKEN").equals("ok")) {
      count++;
    }
    if (!settings.getString("autofillAlert", "NOTOKEN").equals("ok")) {
      count++;
    }
    // A zero count hides the badge and returns before the menu item is shown.
    if (count == 0) {
      list.settingsCount.setVisibility(View.GONE);
      return;
    }
    list.settingsCount.setVisibility(View.VISIBLE);
    list.settingsItem.setVisible(true);
    list.settingsCount.setText(String.valueOf(count));
  }
}
