package br.com.mirovan.isenhas;

import android.util.Log;

import br.com.mirovan.isenhas.premium.business.CompanyUsersCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies with {"data": response, "statusCode": 200}. "data" is omitted when the response is null,
 * and the status is always 200.
 */
public final class ShareListSuccessListener implements s1.p_2.b_2 {

    public final ApiClient.ResultCallback callback;

    public ShareListSuccessListener(CompanyUsersCallback m) {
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
