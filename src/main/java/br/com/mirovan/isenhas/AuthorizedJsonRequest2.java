/*
 * Builds a Volley POST request with a JSON body whose headers carry the stored user token as
 * Authorization plus a JSON Content-Type. The token is read from the "User" preferences each time
 * headers are requested, so each send uses the current stored value.
 */
package br.com.mirovan.isenhas;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public final class AuthorizedJsonRequest2 extends JsonObjectRequest {
        @Override
        public final Map<String, String> getHeaders() {
            HashMap<String, String> headers = new HashMap<>();
            SharedPreferences mPrefs = ApiClient.appContext.getSharedPreferences("User", Context.MODE_PRIVATE);
            String token = mPrefs.getString("userToken", "none");
            application app = (application)ApiClient.appContext.getApplicationContext();

            // Values of four characters or fewer, including the "none" default (length 4), are
            // sent as stored without decryption.
            if(token.length() > 4){
                token =app.decrypt(token);
            }

            headers.put("Authorization", token);
            headers.put("Content-Type", "application/json");
            return headers;
        }

        public AuthorizedJsonRequest2(String url, JSONObject jsonRequest,
                                     JsonResponseListener listener, HackingErrorListener errorListener) {
            super(Method.POST, url, jsonRequest, listener, errorListener);
        }
    }
