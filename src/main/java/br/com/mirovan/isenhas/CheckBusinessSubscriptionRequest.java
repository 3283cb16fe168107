/*
 * Defines a bodyless POST whose headers carry the stored user token. Replies go to the
 * CheckBusinessSubscription listeners, which wrap them for an ApiClient callback.
 */
package br.com.mirovan.isenhas;

import android.content.SharedPreferences;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Same headers as CheckSubscriptionRequest: the token is decrypted only above 4 characters, so the
 * default "none" is sent as is. Only the listener types differ.
 */
public final class CheckBusinessSubscriptionRequest extends JsonObjectRequest {

    public CheckBusinessSubscriptionRequest(String url, CheckBusinessSubscriptionSuccessListener listener, CheckBusinessSubscriptionErrorListener errorListener) {
        // 1 is Volley's Request.Method.POST, and the null body means no JSON payload is sent.
        super(1, url, null, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {

        Map<String, String> params = new HashMap<String, String>();
        String userToken;
        application apc;
        // Headers are built when Volley sends the request, so ApiClient.appContext must already be
        // set by then and the token is read at that moment.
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
