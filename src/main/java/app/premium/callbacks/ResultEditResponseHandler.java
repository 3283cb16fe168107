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

/**
 * Handles the edit response. 200 sets "getpasswords" and opens premium_list, 408 or 401 opens
 * login, and anything else shows error_edit.
 */
public final class ResultEditResponseHandler implements ApiClient.ResultCallback<JSONObject> {
  public final premium_result premium;
  public ResultEditResponseHandler(premium_result premium) { this.premium = premium; }
  @Override
  public final void onResult(JSONObject json) {
    Intent intent;
    try {
      int i = json.getInt("statusCode");
      if (i == 200) {
        // If putString throws, the outer catch restores the UI and no navigation happens.
        premium.app.putString("getpasswords", "ok");
        intent = new Intent(premium, premium_list.class);
        premium.startActivity(intent);
      } else if (i == 408 || i == 401) {
        intent = new Intent(premium, login.class);
        premium.startActivity(intent);
      } else {
        application.showError(premium, premium.getString(R.string.error_edit));
      }
      premium.spinner.setVisibility(View.INVISIBLE);
      premium.spinnerLabel.setVisibility(View.INVISIBLE);
      premium.contentLayout.setVisibility(View.VISIBLE);
    } catch (Exception e) {
      premium.spinner.setVisibility(View.INVISIBLE);
      premium.spinnerLabel.setVisibility(View.INVISIBLE);
      premium.contentLayout.setVisibility(View.VISIBLE);
      e.printStackTrace();
    }
  }
}
