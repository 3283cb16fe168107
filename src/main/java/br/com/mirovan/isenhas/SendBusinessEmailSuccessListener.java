/*
 * Reports a successful response to the ResultCallback given at construction, with the body under
 * "data" and statusCode set to 200 whatever the server actually returned.
 */
package br.com.mirovan.isenhas;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the same success envelope as PremiumListSuccessListener, for sendBusinessEmailToken.
 */
public final class SendBusinessEmailSuccessListener implements Response.Listener<JSONObject> {
    public final ApiClient.ResultCallback callback;
    // Constructor
    public SendBusinessEmailSuccessListener(ApiClient.ResultCallback apiCallback) {
        this.callback = apiCallback;
    }

    // When response is success
    @Override
    public final void onResponse(JSONObject response) {
        Log.d("API: ", "statusCode: 200");
        JSONObject jObj;
        jObj = new JSONObject();
        try {
            // On a null response the callback still fires, carrying only statusCode 200.
            if (response != null) {
                jObj.put("data", response);
            }
            jObj.put("statusCode", 200);
            this.callback.onResult(jObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
