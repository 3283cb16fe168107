/*
 * Builds the POST for ApiClient.removeItem, whose body is {"recordid": id}, and signs it with the
 * user token. getHeaders reads ApiClient.appContext, so ApiClient.initialize must already have
 * run; results go to the RemoveItem listeners.
 */
package br.com.mirovan.isenhas;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public final class RemoveItemRequest extends JsonObjectRequest {

    // Construtor da requisição, que define o método, URL, corpo JSON e listeners
    public RemoveItemRequest(String url, JSONObject jsonRequest, RemoveItemSuccessListener listener, RemoveItemErrorListener errorListener) {
        super(Method.POST, url, jsonRequest, listener, errorListener);
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        // Read from preferences on each getHeaders call, not kept in the request, so a token saved
        // after the request was built is still used.
        String encryptedToken = ApiClient.appContext.getSharedPreferences("User", Context.MODE_PRIVATE).getString("userToken", "none");

        String userToken;
        application myApplication = (application) ApiClient.appContext.getApplicationContext();
        // Four characters or fewer, such as the default "none", skip decryption and are sent as
        // stored.
        if (encryptedToken.length() > 4) {
            userToken = myApplication.decrypt(encryptedToken);

        } else {
            userToken = encryptedToken;
        }

        headers.put("Authorization", userToken);
        headers.put("Content-Type", "application/json");
        return headers;
    }
}
