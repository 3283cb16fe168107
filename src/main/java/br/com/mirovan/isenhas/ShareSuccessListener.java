/*
 * Wraps each successful Volley JSON response in an envelope, with the payload under "data" and
 * statusCode 200, then passes the envelope to the callback.
 */
package br.com.mirovan.isenhas;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

// Response listener
public final class ShareSuccessListener implements Response.Listener<JSONObject> {

        public final ApiClient.ResultCallback callback;

        public ShareSuccessListener(ApiClient.ResultCallback callback){
            this.callback = callback;
        }

        /**
         * The status is always reported as 200. A null response only leaves out "data".
         */
        @Override
        public final void onResponse(JSONObject response) {
            Log.d("API: ", "statusCode: 200");
            JSONObject json = new JSONObject();

            try{
                    if(response!=null){
                        json.put("data", response);
                    }
                    // statusCode is added even without data, so callers can test it before reading
                    // "data".
                    json.put("statusCode", 200);
                    callback.onResult(json);

            } catch (JSONException e) {
                // A JSON failure here means the callback is skipped.
                e.printStackTrace();
            }
        }

}
