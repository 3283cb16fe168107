/*
 * Posts a JSON body with the stored user token as the Authorization header. Replies go to
 * ShareSuccessListener and failures to ShareErrorListener.
 */
package br.com.mirovan.isenhas;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class SendNotificationRequest extends JsonObjectRequest {

    public SendNotificationRequest(String url, JSONObject body, ShareSuccessListener listener, ShareErrorListener errorListener) {
        super(Method.POST, url, body, listener, errorListener);
    }

    @Override
    public final Map<String, String> getHeaders() {

        Map<String, String> headers = new HashMap();

        SharedPreferences sharedPref = ApiClient.appContext.getSharedPreferences("User", Context.MODE_PRIVATE);

        // Read again each time Volley asks for headers, with "none" as the default when no token
        // is stored.
        String token = sharedPref.getString("userToken", "none");

        application app = (application) ApiClient.appContext.getApplicationContext();

        // Only values over 4 characters are decrypted, so the four-character default "none" goes
        // out unchanged as the Authorization value.
        if (token.length() > 4)
            token = app.decrypt(token);

        headers.put("Authorization", token);

        headers.put("Content-Type", "application/json");

        return headers;
    }

}
