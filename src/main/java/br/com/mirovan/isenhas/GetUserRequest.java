/*
 * Sends a Volley JSON POST whose headers carry an Authorization token read from the "User"
 * preferences and a JSON Content-Type. The application class decrypts the token only when it is
 * longer than four characters; shorter values are sent as stored.
 */
package br.com.mirovan.isenhas;

import android.content.Context;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

public final class GetUserRequest extends JsonObjectRequest {
    // Header
    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers;
        String userToken;
        String authToken;
        headers = new HashMap<String, String>();
        userToken = ApiClient.appContext.getSharedPreferences("User", Context.MODE_PRIVATE).getString("userToken", "none");
        application app = (application) ApiClient.appContext.getApplicationContext();
        authToken = userToken;
        // The default "none" has exactly four characters, so when no token is stored the literal
        // default goes out unchanged.
        if (userToken.length() > 4) {
            authToken = app.decrypt(userToken);
        }
        headers.put("Authorization", authToken);
        headers.put("Content-Type", "application/json");
        return headers;
    }
    public GetUserRequest(String url, PremiumRecoveryResponseListener listener, GetUserErrorListener errorListener) {
        super(Method.POST, url, null, listener, errorListener);
    }
}
