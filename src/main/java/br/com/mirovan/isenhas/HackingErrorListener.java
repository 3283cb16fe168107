package br.com.mirovan.isenhas;

import android.util.Log;

import br.com.mirovan.isenhas.premium.premium_hacking;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns every request error into a JSON result for the breaches callback. The result has
 * statusCode and function "4", stored as a string.
 */
public final class HackingErrorListener implements s1.p_2.a_2 {

        public final ApiClient.ResultCallback callback;

        public HackingErrorListener(br.com.mirovan.isenhas.premium.BreachesCallback callback){
            this.callback = callback;
        }


        @Override
        public final void a(s1.r_2 volleyError) {
            try {
                if(volleyError.j !=null){
                    JSONObject object = new JSONObject();
                    object.put("statusCode",volleyError.j.a);
                    object.put("function", 4+"");
                    Log.d("ERROR", object+"");
                    callback.onResult(object);

                }else{
                    // When j is null, 404 is reported as the status code.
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
