/*
 * Wraps a Volley success reply into the result object its ApiClient callback reads. The status is
 * fixed at 200, since this listener only receives replies Volley delivered as successes.
 */
package br.com.mirovan.isenhas;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies with {"data": response, "statusCode": 200}. "data" is left out when the response is
 * null.
 */
public final class CheckBusinessSubscriptionSuccessListener implements Response.Listener<JSONObject> {

    public final ApiClient.ResultCallback callback;

    public CheckBusinessSubscriptionSuccessListener(ApiClient.ResultCallback m) {
        this.callback = m;
    }

    @Override
    public void onResponse(JSONObject m) {
        // The cast does nothing; m is already a JSONObject.
        JSONObject response = (JSONObject) m;
        Log.d("API: ", "statusCode: " + 200);
        JSONObject message = new JSONObject();
        try {
            if (response != null) {
                message.put("data", response);
            }

            // If a put throws, the catch only prints it and onResult is never called.
            message.put("statusCode", 200);
            this.callback.onResult(message);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
