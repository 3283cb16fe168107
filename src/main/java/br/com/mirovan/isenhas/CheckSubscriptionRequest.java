/*
 * Defines a bodyless POST whose headers carry the stored user token, with replies routed to the
 * CheckSubscription success and error listeners.
 */
package br.com.mirovan.isenhas;

import android.content.SharedPreferences;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Headers use the stored token, decrypted only when it is longer than 4 characters. The default
 * "none" is exactly 4, so it is sent unchanged.
 */
public final class CheckSubscriptionRequest extends JsonObjectRequest {

    public CheckSubscriptionRequest(String url, CheckSubscriptionSuccessListener listener, CheckSubscriptionErrorListener errorListener) {
        // 1 is Volley's Request.Method.POST, and null means no request body.
        super(1, url, null, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {

        Map<String, String> params = new HashMap<String, String>();
        String userToken;
        application apc;
        // getHeaders runs when Volley sends the request, so a token saved after construction is
        // still used. ApiClient.appContext must already be set.
        SharedPreferences sharedPreferences = ApiClient.appContext.getSharedPreferences("User", ApiClient.appContext.MODE_PRIVATE);
        userToken = sharedPreferences.getString("userToken", "none");
        apc = (application) ApiClient.appContext.getApplicationContext();
        if (userToken.length() > 4) {
            userToken = apc.decrypt(userToken);
        }
        params.put("Authorization", userToken);
        params.put("Content-Type", "application/json");

        return params;
    }
}
