/*
 * Builds a Volley POST request with no body whose headers are read each time they are asked for.
 * The stored "userToken" is decrypted through the application object only when it is longer than
 * four characters, and it goes out as the Authorization header with a JSON content type. Responses
 * and errors go to the two listeners passed in.
 */
package br.com.mirovan.isenhas;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

public final class GetSharedItemsRequest extends JsonObjectRequest {
    public GetSharedItemsRequest(String url, PremiumListSuccessListener listener, PremiumListErrorListener errorListener) {
        super(Method.POST, url, null, listener, errorListener);
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        // Read here rather than in the constructor, so a token saved after the request was built
        // is still used.
        SharedPreferences sharedPreferences = ApiClient.appContext.getSharedPreferences("User", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("userToken", "none");

        application app = (application) ApiClient.appContext.getApplicationContext();

        // short values such as the "none" default are sent as they are
        if (token.length() > 4)
            token = app.decrypt(token);

        headers.put("Authorization", token);
        headers.put("Content-Type", "application/json");
        return headers;
    }
}
