/*
 * Finishes a deletion started from premium_result by branching on the reply's statusCode. 200
 * opens premium_list, 408 or 401 opens login, and any other code shows error_deleting. Whatever
 * happens, including an unreadable reply, the spinner and label are hidden and contentLayout is
 * shown again.
 */
package app.premium.callbacks;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import br.com.mirovan.isenhas.ApiClient;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.login;
import br.com.mirovan.isenhas.premium.premium_list;
import br.com.mirovan.isenhas.premium.premium_result;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResultDeleteResponseHandler implements ApiClient.ResultCallback<JSONObject> {
  public final premium_result activity;
  public ResultDeleteResponseHandler(premium_result activity) { this.activity = activity; }
  @Override
  public final void onResult(JSONObject json) {
    Intent intent;
    try {
      // Logs the full reply at error level under the "response" tag.
      Log.e("response", "" + json);
      int statusCode = json.getInt("statusCode");
      if (statusCode == 200) {
        try {
          activity.app.putString("getpasswords", "ok");
        } catch (JSONException e) {
          // A putString failure is only printed here, so premium_list still opens afterwards.
          e.printStackTrace();
        }
        intent = new Intent(activity, premium_list.class);
        activity.startActivity(intent);
      } else if (statusCode == 408 || statusCode == 401) {
        intent = new Intent(activity, login.class);
        activity.startActivity(intent);
      } else {
        application.showError(activity, activity.getString(R.string.error_deleting));
      }
      activity.spinner.setVisibility(View.INVISIBLE);
      activity.spinnerLabel.setVisibility(View.INVISIBLE);
      activity.contentLayout.setVisibility(View.VISIBLE);
    } catch (Exception e) {
      // Reached when statusCode is missing or not a number, since getInt throws then; no message
      // is shown.
      activity.spinner.setVisibility(View.INVISIBLE);
      activity.spinnerLabel.setVisibility(View.INVISIBLE);
      activity.contentLayout.setVisibility(View.VISIBLE);
      e.printStackTrace();
    }
  }
}
