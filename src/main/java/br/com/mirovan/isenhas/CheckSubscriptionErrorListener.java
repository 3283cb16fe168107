/*
 * Converts a Volley failure into an object with "statusCode" and "function" for its ApiClient
 * callback. The HTTP status is used when the server answered.
 */
package br.com.mirovan.isenhas;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public final class CheckSubscriptionErrorListener implements Response.ErrorListener {
    public final ApiClient.ResultCallback callback;

    public CheckSubscriptionErrorListener(ApiClient.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {

        try {

            // Both branches set "function" to "2". CheckSubscriptionSuccessListener's output has
            // no "function" key, so a 200 from this path can still be told apart.
            if(error.networkResponse != null){
                JSONObject result = new JSONObject();
                result.put("statusCode",error.networkResponse.statusCode);
                result.put("function", "2");
                Log.d("ERROR",""+result);
                this.callback.onResult(result);
            }

            else{
                JSONObject result = new JSONObject();
                result.put("statusCode",200);
                result.put("function", "2");
                this.callback.onResult(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
