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
         * The status is always reported as 200. A null response only leaves out "data"; a response
         * that is not a JSONObject throws ClassCastException before the callback runs.
         */
        @Override
        public final void onResponse(JSONObject response) {
            JSONObject object = (JSONObject) response;
            Log.d("API: ", "statusCode: 200");
            JSONObject json = new JSONObject();

            try{
                    if(object!=null){
                        json.put("data", object);
                    }
                    json.put("statusCode", 200);
                    callback.onResult(json);

            } catch (JSONException e) {
                // On a JSON failure the callback is never called.
                e.printStackTrace();
            }
        }

}
