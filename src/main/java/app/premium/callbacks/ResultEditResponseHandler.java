/*
 * Finishes an edit from premium_result by branching on the reply's statusCode. 200 stores
 * "getpasswords" as "ok" on the app and opens premium_list, 408 or 401 opens login, and any other
 * code shows error_edit. On every path the spinner and label are hidden and contentLayout is shown
 * again.
 */
package app.premium.callbacks;

import android.content.Intent;
import android.view.View;

import br.com.mirovan.isenhas.ApiClient;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.login;
import br.com.mirovan.isenhas.premium.premium_list;
import br.com.mirovan.isenhas.premium.premium_result;

import org.json.JSONObject;

public final class ResultEditResponseHandler implements ApiClient.ResultCallback<JSONObject> {
  public final premium_result activity;
  public ResultEditResponseHandler(premium_result activity) { this.activity = activity; }
  @Override
  public final void onResult(JSONObject json) {
    Intent intent;
    try {
      int statusCode = json.getInt("statusCode");
      if (statusCode == 200) {
        activity.app.putString("getpasswords", "ok");
        intent = new Intent(activity, premium_list.class);
        activity.startActivity(intent);
      } else if (statusCode == 408 || statusCode == 401) {
        intent = new Intent(activity, login.class);
        activity.startActivity(intent);
      } else {
        application.showError(activity, activity.getString(R.string.error_edit));
      }
      activity.spinner.setVisibility(View.INVISIBLE);
      activity.spinnerLabel.setVisibility(View.INVISIBLE);
      activity.contentLayout.setVisibility(View.VISIBLE);
    } catch (Exception e) {
      // Reached when statusCode is missing or not a number, or when putString throws; the screen
      // is restored, but no message is shown.
      activity.spinner.setVisibility(View.INVISIBLE);
      activity.spinnerLabel.setVisibility(View.INVISIBLE);
      activity.contentLayout.setVisibility(View.VISIBLE);
      e.printStackTrace();
    }
  }
}
