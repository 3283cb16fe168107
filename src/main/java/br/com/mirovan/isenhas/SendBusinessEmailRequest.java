/*
 * Builds a Volley POST with a JSON body for the business email step. It reports through
 * SendBusinessEmailSuccessListener and the same SendEmailErrorListener type that SendEmailRequest
 * uses.
 */
package br.com.mirovan.isenhas;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Request for sendBusinessEmailToken whose headers carry the stored user token.
 */
public final class SendBusinessEmailRequest extends JsonObjectRequest {

    // Construtor da requisição, que define o método, URL, corpo JSON e listeners
    public SendBusinessEmailRequest(String url, JSONObject jsonRequest, SendBusinessEmailSuccessListener listener, SendEmailErrorListener errorListener) {
        super(Method.POST, url, jsonRequest, listener, errorListener);
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        // Read through ApiClient.appContext, which must be set before the request is sent; an
        // absent key yields "none".
        String encryptedToken = ApiClient.appContext.getSharedPreferences("User", Context.MODE_PRIVATE).getString("userToken", "none");
        String userToken;
        application myApplication = (application) ApiClient.appContext.getApplicationContext();
        // Only values longer than four characters are decrypted, so the "none" default goes out
        // unchanged as the Authorization value.
        if (encryptedToken.length() > 4) { userToken = myApplication.decrypt(encryptedToken); } else { userToken = encryptedToken; }

        headers.put("Authorization", userToken);
        headers.put("Content-Type", "application/json");
        return headers;
    }
}
