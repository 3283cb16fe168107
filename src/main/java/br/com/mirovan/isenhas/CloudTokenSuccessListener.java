/*
 * Wraps a successful Volley JSON response in a result object with statusCode 200 and the body
 * under "data", then hands it to the stored callback, matching the shape the error listener
 * produces.
 */
package br.com.mirovan.isenhas;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class CloudTokenSuccessListener implements Response.Listener<JSONObject> {
    public final ApiClient.ResultCallback callback;

    public CloudTokenSuccessListener(ApiClient.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(JSONObject response) {
        Log.d("API: ", "statusCode: 200");
        JSONObject result = new JSONObject();
        try {

            // A null body still yields a result, just without the "data" key.
            if(response != null){
                result.put("data", response);
            }
            result.put("statusCode", 200);
            callback.onResult(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
