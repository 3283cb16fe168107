/*
 * Builds the POST for ApiClient.updateUser, sending the caller's JSON object as the body
 * unwrapped, and adds the stored user token as Authorization. It depends on ApiClient.initialize
 * having set ApiClient.appContext.
 */
package br.com.mirovan.isenhas;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public final class UpdateUserRequest extends JsonObjectRequest {

    // Construtor da requisição, que define o método, URL, corpo JSON e listeners
    public UpdateUserRequest(String url, JSONObject jsonRequest, UpdateUserSuccessListener listener, UpdateUserErrorListener errorListener) {
        super(Method.POST, url, jsonRequest, listener, errorListener);
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        String encryptedToken = ApiClient.appContext.getSharedPreferences("User", Context.MODE_PRIVATE).getString("userToken", "none");
        String userToken;
        application myApplication = (application) ApiClient.appContext.getApplicationContext();
        // Values of length four or less, including the default "none", are sent as stored; longer
        // ones are decrypted.
        if (encryptedToken.length() > 4) { userToken = myApplication.decrypt(encryptedToken); } else { userToken = encryptedToken; }

        // The header holds the bare token, with no scheme prefix added.
        headers.put("Authorization", userToken);
        headers.put("Content-Type", "application/json");
        return headers;
    }
}
