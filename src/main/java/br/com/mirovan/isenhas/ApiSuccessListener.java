package br.com.mirovan.isenhas;

import android.util.Log;

import network.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the same success envelope as PremiumListSuccessListener, but for an ApiCallback.
 */
public final class ApiSuccessListener implements s1.p_2.b_2 {
    public final ApiClient.ResultCallback callback;
    // Constructor
    public ApiSuccessListener(ApiCallback apiCallback) {
        this.callback = apiCallback;
    }

    // When response is success
    @Override
    public final void a(Object response) {
        // A null body yields only {"statusCode": 200}. If a put fails, the callback is not called.
        JSONObject responseObj;
        responseObj = (JSONObject)response;
        Log.d("API: ", "statusCode: 200");
        JSONObject jObj;
        jObj = new JSONObject();
        try {
            if (responseObj != null) {
                jObj.put("data", responseObj);
            }
            jObj.put("statusCode", 200);
            this.callback.onResult(jObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
