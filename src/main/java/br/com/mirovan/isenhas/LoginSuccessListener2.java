package br.com.mirovan.isenhas;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies with {"data": response, "statusCode": 200}. "data" is left out when the response is
 * null.
 */
public final class LoginSuccessListener2 implements s1.p_2.b_2 {

    public final ApiClient.ResultCallback callback;

    public LoginSuccessListener2(BusinessSubscriptionCallback m) {
        this.callback = m;
    }

    @Override
    public void a(Object m) {
        JSONObject response = (JSONObject) m;
        Log.d("API: ", "statusCode: " + 200);
        JSONObject message = new JSONObject();
        try {
            if (response != null) {
                message.put("data", response);
            }

            message.put("statusCode", 200);
            this.callback.onResult(message);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
