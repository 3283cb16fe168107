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

/**
 * Handles the camera request response. The spinner and its label are hidden on every path,
 * including when statusCode is missing and getInt throws.
 */
public final class CameraResponseHandler implements ApiClient.ResultCallback<JSONObject> {
  public final premium_camera premium;
  public CameraResponseHandler(premium_camera premium) { this.premium = premium; }
  @Override
  public final void onResult(JSONObject json) {
    try {
      int i = json.getInt("statusCode");
      if (i == 200) {
        premium.cameraPermitted = false;
        premium.startActivity(new Intent(premium, premium_camera_success.class));
      } else if (i == 408 || i == 401) {
        premium.startActivity(new Intent(premium, login.class));
      } else {
        premium.cameraPermitted = false;
        application.showError(premium, premium.getString(R.string.error_check_token));
      }
      premium.spinner.setVisibility(View.INVISIBLE);
      premium.spinnerLabel.setVisibility(View.INVISIBLE);
    } catch (Exception e) {
      premium.cameraPermitted = false;
      premium.spinner.setVisibility(View.INVISIBLE);
      premium.spinnerLabel.setVisibility(View.INVISIBLE);
      e.printStackTrace();
    }
  }
}
