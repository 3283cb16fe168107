/*
 * Adapts a Volley error into the JSON result shape that ApiClient callbacks read, so the caller
 * handles failures through the same onResult as successes.
 * CheckBusinessSubscriptionSuccessListener is its counterpart, sending status 200 with a "data"
 * field.
 */
package br.com.mirovan.isenhas;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public final class CheckBusinessSubscriptionErrorListener implements Response.ErrorListener {

    /**
     * Raw ResultCallback type, so onResult takes the JSONObject without a generic type check.
     */
    public final ApiClient.ResultCallback callback;

    public CheckBusinessSubscriptionErrorListener(ApiClient.ResultCallback m) {
        this.callback = m;
    }

    /**
     * Always reports through the callback with function "2". With a networkResponse, its statusCode is the
     * statusCode. Otherwise the error is reported as 200.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {

        try {
            if (volleyError.networkResponse != null) {

                JSONObject message = new JSONObject();
                message.put("statusCode", volleyError.networkResponse.statusCode);
                message.put("function", "2");
                Log.d("ERROR", "" + message);
                this.callback.onResult(message);

            } else {

                JSONObject message = new JSONObject();
                // With no networkResponse there is no HTTP status. This object then differs from a
                // success with a null body only by its "function" key.
                message.put("statusCode", 200);
                message.put("function", "2");
                this.callback.onResult(message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
