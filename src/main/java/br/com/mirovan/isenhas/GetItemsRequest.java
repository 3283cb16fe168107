/*
 * Builds a Volley POST request with no JSON body, sending the stored user token as the
 * Authorization header plus a JSON Content-Type; responses go to the given premium-list success
 * and error listeners.
 */
package br.com.mirovan.isenhas;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

public final class GetItemsRequest extends JsonObjectRequest
{

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        Map<String, String> params = new HashMap<String, String>();
        SharedPreferences pref = ApiClient.appContext.getSharedPreferences("User", Context.MODE_PRIVATE);
        String token = pref.getString("userToken", "none");

        application app = (application)ApiClient.appContext.getApplicationContext();
        // Tokens of four characters or fewer, including the "none" default, are sent as stored;
        // longer ones are decrypted first.
        if(token.length()>4)
            token = app.decrypt(token);

        params.put("Authorization", token);
        params.put("Content-Type", "application/json");

        return params;
    }

    public GetItemsRequest(String url, PremiumListSuccessListener listener, PremiumListErrorListener errorListener)
    {
        super(Request.Method.POST, url, null, listener, errorListener);
    }
}
