package br.com.mirovan.isenhas;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginErrorListener2 implements s1.p_2.a_2 {

    public final ApiClient.ResultCallback callback;

    public LoginErrorListener2(BusinessSubscriptionCallback m) {
        this.callback = m;
    }

    /**
     * Always reports through the callback with function "2". When j is present, its a value is the
     * statusCode. Otherwise the error is reported as 200.
     */
    @Override
    public void a(s1.r_2 volleyError) {

        try {
            if (volleyError.j != null) {

                JSONObject message = new JSONObject();
                message.put("statusCode", volleyError.j.a);
                message.put("function", "2");
                Log.d("ERROR", "" + message);
                this.callback.onResult(message);

            } else {

                JSONObject message = new JSONObject();
                message.put("statusCode", 200);
                message.put("function", "2");
                this.callback.onResult(message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
