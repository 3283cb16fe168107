/*
 * Reacts to the server's JSON reply for premium_camera by branching on its statusCode. 200 opens
 * premium_camera_success, 408 or 401 opens login, and any other code shows error_check_token. The
 * spinner and its label are hidden on every path, including when the reply can't be read.
 */
package app.premium.callbacks;

import android.content.Intent;
import android.view.View;

import br.com.mirovan.isenhas.ApiClient;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.login;
import br.com.mirovan.isenhas.premium.premium_camera;
import br.com.mirovan.isenhas.premium.premium_camera_success;

import org.json.JSONObject;

public final class CameraResponseHandler implements ApiClient.ResultCallback<JSONObject> {
  public final premium_camera activity;
  public CameraResponseHandler(premium_camera activity) { this.activity = activity; }
  @Override
  public final void onResult(JSONObject json) {
    try {
      int statusCode = json.getInt("statusCode");
      if (statusCode == 200) {
        activity.cameraPermitted = false;
        activity.startActivity(new Intent(activity, premium_camera_success.class));
      } else if (statusCode == 408 || statusCode == 401) {
        // This is the only branch that leaves cameraPermitted unchanged; every other outcome sets
        // it to false.
        activity.startActivity(new Intent(activity, login.class));
      } else {
        activity.cameraPermitted = false;
        application.showError(activity, activity.getString(R.string.error_check_token));
      }
      activity.spinner.setVisibility(View.INVISIBLE);
      activity.spinnerLabel.setVisibility(View.INVISIBLE);
    } catch (Exception e) {
      // Reached when statusCode is missing or not a number, since getInt throws then; no message
      // is shown.
      activity.cameraPermitted = false;
      activity.spinner.setVisibility(View.INVISIBLE);
      activity.spinnerLabel.setVisibility(View.INVISIBLE);
      e.printStackTrace();
    }
  }
}
