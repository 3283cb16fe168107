/*
 * Turns a Volley failure into a JSON object holding statusCode and function "4", and hands it to
 * the ResultCallback given at construction, so the caller receives errors through the same
 * callback as successes.
 */
package br.com.mirovan.isenhas;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public final class PremiumListErrorListener implements Response.ErrorListener {
    /**
     * Fixed at construction and shared by both error branches below.
     */
    public final ApiClient.ResultCallback callback;
    // Constructor
    public PremiumListErrorListener(ApiClient.ResultCallback itemsCallback) {
        this.callback = itemsCallback;
    }

    // When request have error
    @Override
    public final void onErrorResponse(VolleyError error) {
        JSONObject errorObj;
        errorObj = null;
        try {
            // With error.networkResponse set, its statusCode is reported; otherwise 404 is reported.
            // If a put fails, the callback is not called.
            if (error.networkResponse != null) {
                errorObj = new JSONObject();
                errorObj.put("statusCode", error.networkResponse.statusCode);
                // Both branches put the same function value; the success listeners put no function
                // key, only statusCode 200 and data.
                errorObj.put("function", "4");
                Log.d("ERROR", "" + errorObj);
                this.callback.onResult(errorObj);
            } else {
                errorObj = new JSONObject();
                errorObj.put("statusCode", 404);
                errorObj.put("function", "4");
                Log.e("ERROR", "" + errorObj);
                this.callback.onResult(errorObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
