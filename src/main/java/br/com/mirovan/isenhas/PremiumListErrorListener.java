package br.com.mirovan.isenhas;

import android.util.Log;

import br.com.mirovan.isenhas.premium.ItemsCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a request failure into {"statusCode", "function": "4"} for the callback.
 */
public final class PremiumListErrorListener implements s1.p_2.a_2 {
    public final ApiClient.ResultCallback callback;
    // Constructor
    public PremiumListErrorListener(ItemsCallback itemsCallback) {
        this.callback = itemsCallback;
    }

    // When request have error
    @Override
    public final void a(s1.r_2 error) {
        JSONObject errorObj;
        errorObj = null;
        try {
            // When error.j is set, its a value becomes the statusCode; otherwise 404 is reported.
            // If a put fails, the callback is not called.
            if (error.j != null) {
                errorObj = new JSONObject();
                errorObj.put("statusCode", error.j.a);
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
