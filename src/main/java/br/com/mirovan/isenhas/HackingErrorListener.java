package br.com.mirovan.isenhas;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns every request error into a JSON result for the breaches or key callback. The result has
 * statusCode and function "4", stored as a string.
 */
public final class HackingErrorListener implements Response.ErrorListener {

        public final ApiClient.ResultCallback callback;

        public HackingErrorListener(ApiClient.ResultCallback callback){
            this.callback = callback;
        }

        @Override
        public final void onErrorResponse(VolleyError volleyError) {
            try {
                if(volleyError.networkResponse !=null){
                    JSONObject object = new JSONObject();
                    object.put("statusCode",volleyError.networkResponse.statusCode);
                    object.put("function", 4+"");
                    Log.d("ERROR", object+"");
                    callback.onResult(object);

                }else{
                    // When networkResponse is null, 404 is reported as the status code.
                    JSONObject object = new JSONObject();
                    object.put("statusCode",404);
                    object.put("function", 4+"");
                    Log.e("ERROR", object+"" );
                    callback.onResult(object);
                }

            } catch (JSONException e) {
                // On a JSON failure the callback is never called, so the caller gets no result.
                e.printStackTrace();
            }
        }

}
