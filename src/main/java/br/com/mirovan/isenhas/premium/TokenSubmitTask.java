package br.com.mirovan.isenhas.premium;

import android.view.View;

import br.com.mirovan.isenhas.ApiClient;

import app.premium.callbacks.CameraResponseHandler;

import org.json.JSONObject;

/**
 * Shows the spinner, hides the camera prompt views, and posts the token to updateUser as
 * {"user":{"token":...}}.
 */
public final class TokenSubmitTask implements Runnable {

    public final br.com.mirovan.isenhas.premium.CameraOwner owner;

    public final String token;

    public TokenSubmitTask(br.com.mirovan.isenhas.premium.CameraOwner owner, String data) {
        this.owner = owner;
        this.token = data;
    }


    @Override
    public final void run() {
        premium_camera premium_camera = owner.camera;
        String token = this.token;
        try {
            premium_camera.spinner.setVisibility(View.VISIBLE);
            premium_camera.spinnerLabel.setVisibility(View.VISIBLE);
            premium_camera.squareView.setVisibility(View.INVISIBLE);
            premium_camera.titleView.setVisibility(View.INVISIBLE);
            premium_camera.subtitleView.setVisibility(View.INVISIBLE);

            JSONObject data = new JSONObject();
            JSONObject user = new JSONObject();

            user.put("token", token);
            data.put("user", user);

            ApiClient.getInstance().updateUser(data,new CameraResponseHandler( premium_camera));
        } catch (Exception e) {
            premium_camera.spinner.setVisibility(View.INVISIBLE);
            premium_camera.spinnerLabel.setVisibility(View.INVISIBLE);
            e.printStackTrace();
        }
    }
}
