/*
 * Sends a scanned token to the server for the premium_camera screen owned by the given
 * BarcodeProcessor. run shows the spinner, hides the camera framing views and posts
 * {"user":{"token":...}} through ApiClient.updateUser, with a CameraResponseHandler receiving the
 * reply. Because it changes views, it needs to run on the main thread.
 */
package br.com.mirovan.isenhas.premium;

import android.view.View;

import br.com.mirovan.isenhas.ApiClient;

import app.premium.callbacks.CameraResponseHandler;

import org.json.JSONObject;

public final class TokenSubmitTask implements Runnable {

    public final BarcodeProcessor processor;

    public final String token;

    public TokenSubmitTask(BarcodeProcessor processor, String token) {
        this.processor = processor;
        this.token = token;
    }


    @Override
    public final void run() {
        premium_camera camera = processor.camera;
        try {
            camera.spinner.setVisibility(View.VISIBLE);
            camera.spinnerLabel.setVisibility(View.VISIBLE);
            camera.squareView.setVisibility(View.INVISIBLE);
            camera.titleView.setVisibility(View.INVISIBLE);
            camera.subtitleView.setVisibility(View.INVISIBLE);

            JSONObject data = new JSONObject();
            JSONObject user = new JSONObject();

            user.put("token", token);
            data.put("user", user);

            ApiClient.getInstance().updateUser(data,new CameraResponseHandler(camera));
        } catch (Exception e) {
            camera.spinner.setVisibility(View.INVISIBLE);
            camera.spinnerLabel.setVisibility(View.INVISIBLE);
            e.printStackTrace();
        }
    }
}
