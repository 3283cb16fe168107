package br.com.mirovan.isenhas;

import android.util.Log;

import br.com.mirovan.isenhas.premium.ItemsCallback;

import org.json.JSONException;
import org.json.JSONObject;

public final class PremiumListSuccessListener implements s1.p_2.b_2 {
    public final ApiClient.ResultCallback callback;
    // Constructor
    public PremiumListSuccessListener(ItemsCallback itemsCallback) {
        this.callback = itemsCallback;
    }

    // When response is success
    @Override
    public final void a(Object response) {
        // Wraps the response as {"data": body, "statusCode": 200}. With a null body only
        // statusCode is sent. If a put fails, the callback is not called.
        JSONObject responseObj;
        responseObj = (JSONObject)response;
        Log.d("API: ", "statusCode: 200");
        JSONObject jObj;
        jObj = new JSONObject();
        try {
            if (responseObj != null) {
                jObj.put("data", responseObj);
            }
            jObj.put("statusCode", 200);
            this.callback.onResult(jObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
