/*
 * Wraps a successful Volley JSON response as {"data": response, "statusCode": 200} and hands it to
 * the callback. A null response leaves out "data".
 */
package br.com.mirovan.isenhas;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShareListSuccessListener implements Response.Listener<JSONObject> {

    public final ApiClient.ResultCallback callback;

    public ShareListSuccessListener(ApiClient.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d("API: ", "statusCode: " + 200);
        JSONObject message = new JSONObject();
        try {
            if (response != null) {
                message.put("data", response);
            }
            // The status is the fixed 200 and is not read from the response. If a put throws, the
            // callback is never called.
            message.put("statusCode", 200);
            this.callback.onResult(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
