/*
 * Converts any Volley request failure into a JSON result handed to the stored callback, so callers
 * read errors through the same onResult path they use for successes.
 */
package br.com.mirovan.isenhas;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

// Error listener
public final class ShareErrorListener implements Response.ErrorListener {

        /**
         * Receives every error result; it is set once at construction and never reassigned.
         */
        public final ApiClient.ResultCallback callback;

        public ShareErrorListener(ApiClient.ResultCallback callback){
            this.callback = callback;
        }

        /**
         * This uses the same mapping as HackingErrorListener: statusCode comes from networkResponse, or is 404
         * when networkResponse is null, and function is "4" as a string.
         */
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
                    JSONObject object = new JSONObject();
                    object.put("statusCode",404);
                    object.put("function", 4+"");
                    Log.e("ERROR", object+"");
                    callback.onResult(object);
                }

            } catch (JSONException e) {
                // If building the JSON fails, the callback is not called at all, so the caller
                // gets no result for this request.
                e.printStackTrace();
            }
        }

}
