package br.com.mirovan.isenhas;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginSuccessListener implements s1.p_2.b_2 {
    public final ApiCallbacks.ResponseCallback callback;

    public LoginSuccessListener(SubscriptionCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void a(Object response) {
        JSONObject responseJSONParserObject = (JSONObject) response;
        Log.d("API: ", "statusCode: 200");
        JSONObject result = new JSONObject();
        try {

            if(responseJSONParserObject != null){
                result.put("data", responseJSONParserObject);
            }
            result.put("statusCode", 200);
            callback.onResult(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
