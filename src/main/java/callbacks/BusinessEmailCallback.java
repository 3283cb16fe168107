/*
 * Handles the server's reply to a business e-mail code request. On status 200 it records or clears
 * the recovery key in the app's config and opens cloud_token with the e-mail and the business
 * flag; any other status shows the e-mail error. Whatever the outcome, including a reply that
 * throws while being read, the spinner is hidden and the form is shown again.
 */
package callbacks;

import android.content.Intent;
import android.view.View;

import br.com.mirovan.isenhas.ApiClient;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.cloud.business.cloud_business_email;
import br.com.mirovan.isenhas.cloud.cloud_token;

import org.json.JSONObject;

/**
 * cloud_business_email's reply to sendBusinessEmailToken: EmailTokenCallback's twin, opening
 * cloud_token in business mode ("business" = "ok").
 */
public final class BusinessEmailCallback implements ApiClient.ResultCallback<JSONObject> {
  public final cloud_business_email activity;
  public final String email;
  public BusinessEmailCallback(cloud_business_email activity, String email) { this.activity = activity; this.email = email; }
  @Override
  public final void onResult(JSONObject response) {
    try {
      int code = response.getInt("statusCode");
      if (code == 200) {
        // cloud_token asks for the recovery key only while config holds "recovery".
        JSONObject data = response.optJSONObject("data");
        // A missing data object and a JSON null recovery both clear the entry, so cloud_token sees
        // only what this reply holds.
        if (data != null && !data.isNull("recovery")) {
          activity.app.putString("recovery", data.getString("recovery"));
        } else {
          activity.app.removeEntry("recovery");
        }
        Intent intent = new Intent(activity, cloud_token.class);
        intent.putExtra("email", email);
        intent.putExtra("business", "ok");
        activity.startActivity(intent);
      } else {
        application.showError(activity, activity.getString(R.string.cloud_email_error));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // These run after the try, so a reply without statusCode, which only prints its stack trace,
    // still hides the spinner and restores the form.
    activity.spinnerLabel.setVisibility(View.INVISIBLE);
    activity.spinner.setVisibility(View.INVISIBLE);
    activity.formLayout.setVisibility(View.VISIBLE);
  }
}
