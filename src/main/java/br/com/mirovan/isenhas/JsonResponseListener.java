package br.com.mirovan.isenhas;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a response as {"data": response, "statusCode": 200}; a null response yields only the
 * status code.
 */
public final class JsonResponseListener implements Response.Listener<JSONObject> {
    public final ApiClient.ResultCallback callback;
    public JsonResponseListener(final ApiClient.ResultCallback callback1) {
        this.callback = callback1;
    }
    @Override
    public final void onResponse(final JSONObject response) {
        final JSONObject res = (JSONObject) response;
        Log.d("API: ", "statusCode: 200");

        JSONObject body = new JSONObject();
        try {
            if (res != null) body.put("data", res);
            body.put("statusCode", 200);
            callback.onResult(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
