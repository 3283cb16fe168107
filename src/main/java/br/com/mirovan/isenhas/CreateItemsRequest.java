/*
 * Builds the POST that ApiClient.createItems sends, with body {"passwords": [...]}, and signs it
 * with the user token. ApiClient.initialize must run first, because getHeaders reads
 * ApiClient.appContext; results go to the CreateItems success or error listener.
 */
package br.com.mirovan.isenhas;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public final class CreateItemsRequest extends JsonObjectRequest {

    // Construtor da requisição, que define o método, URL, corpo JSON e listeners
    public CreateItemsRequest(String url, JSONObject jsonRequest, CreateItemsSuccessListener listener, CreateItemsErrorListener errorListener) {
        super(Method.POST, url, jsonRequest, listener, errorListener);
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        String encryptedToken = ApiClient.appContext.getSharedPreferences("User", Context.MODE_PRIVATE).getString("userToken", "none");
        String userToken;
        application myApplication = (application) ApiClient.appContext.getApplicationContext();
        // With no stored token the default "none" has four characters, fails the length test and
        // is sent unchanged; longer values go through decrypt first.
        if (encryptedToken.length() > 4) { userToken = myApplication.decrypt(encryptedToken); } else { userToken = encryptedToken; }

        headers.put("Authorization", userToken);
        headers.put("Content-Type", "application/json");
        return headers;
    }
}
