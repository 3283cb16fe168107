package br.com.mirovan.isenhas;

import android.util.Log;

import br.com.mirovan.isenhas.cloud.EmailTokenCallback;

import org.json.JSONException;
import org.json.JSONObject;

public final class CloudTokenErrorListener implements s1.p_2.a_2 {
    public final ApiCallbacks.ResponseCallback callback;

    public CloudTokenErrorListener(EmailTokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void a(s1.r_2 error) {

        try {

            if(error.j != null){
                JSONObject result = new JSONObject();
                result.put("statusCode",error.j.a);
                result.put("function", "2");
                Log.d("ERROR",""+result);
                this.callback.onResult(result);
            }

            else{
                JSONObject result = new JSONObject();
                result.put("statusCode",200);
                result.put("function", "2");
                this.callback.onResult(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
