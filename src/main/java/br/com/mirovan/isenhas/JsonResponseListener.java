package br.com.mirovan.isenhas;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a response as {"data": response, "statusCode": 200}; a null response yields only the
 * status code.
 */
public final class JsonResponseListener implements s1.p_2.b_2 {
    public final ApiClient.ResultCallback callback;
    public JsonResponseListener(final ApiClient.ResultCallback callback1) {
        this.callback = callback1;
    }
    @Override
    public final void a(final Object response) {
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
