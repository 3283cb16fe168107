/*
 * Wraps each successful Volley JSON response in a new object, with the response under "data" (left
 * out when null) and a fixed "statusCode" of 200, then hands it to the callback. A JSONException
 * while building it is only printed, and the callback is not called.
 */
package br.com.mirovan.isenhas;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonResponseListener implements Response.Listener<JSONObject> {
    public final ApiClient.ResultCallback callback;
    public JsonResponseListener(final ApiClient.ResultCallback callback) {
        this.callback = callback;
    }
    @Override
    public final void onResponse(final JSONObject response) {
        Log.d("API: ", "statusCode: 200");

        JSONObject body = new JSONObject();
        try {
            if (response != null) body.put("data", response);
            body.put("statusCode", 200);
            callback.onResult(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
