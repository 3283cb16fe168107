/*
 * Builds the POST for ApiClient.updateItem, whose body wraps the edited item as {"password":
 * {...}}, and adds the stored user token as Authorization. ApiClient.appContext must be set by
 * ApiClient.initialize before Volley asks for headers.
 */
package br.com.mirovan.isenhas;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public final class UpdateItemRequest extends JsonObjectRequest {

    // Construtor da requisição, que define o método, URL, corpo JSON e listeners
    public UpdateItemRequest(String url, JSONObject jsonRequest, UpdateItemSuccessListener listener, UpdateItemErrorListener errorListener) {
        super(Method.POST, url, jsonRequest, listener, errorListener);
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        String encryptedToken = ApiClient.appContext.getSharedPreferences("User", Context.MODE_PRIVATE).getString("userToken", "none");
        String userToken;
        // The cast requires the app's Application class to be application; any other class throws
        // ClassCastException here.
        application myApplication = (application) ApiClient.appContext.getApplicationContext();
        // For example, the default "none" has length 4, so decrypt is skipped and "none" is sent.
        if (encryptedToken.length() > 4) { userToken = myApplication.decrypt(encryptedToken); } else { userToken = encryptedToken; }

        headers.put("Authorization", userToken);
        headers.put("Content-Type", "application/json");
        return headers;
    }
}
