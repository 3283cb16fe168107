/*
 * Wraps a successful Volley JSON response as an object holding "data" and statusCode 200, and
 * passes it to the ResultCallback given at construction. Its shape matches the error listener's
 * object apart from data.
 */
package br.com.mirovan.isenhas;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class PremiumListSuccessListener implements Response.Listener<JSONObject> {
    public final ApiClient.ResultCallback callback;
    // Constructor
    public PremiumListSuccessListener(ApiClient.ResultCallback itemsCallback) {
        this.callback = itemsCallback;
    }

    // When response is success
    @Override
    public final void onResponse(JSONObject response) {
        Log.d("API: ", "statusCode: 200");
        JSONObject jObj;
        jObj = new JSONObject();
        try {
            // A null response still reaches the callback, with statusCode 200 and no data key, so
            // callers cannot count on data being present.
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
