package br.com.mirovan.isenhas;

import android.util.Log;

import br.com.mirovan.isenhas.premium.business.share_list;

import org.json.JSONException;
import org.json.JSONObject;

// Error listener
public final class ShareErrorListener implements s1.p_2.a_2 {

        public final ApiClient.ResultCallback callback;

        public ShareErrorListener(share_list.SendNotificationCallback callback){
            this.callback = callback;
        }


        /**
         * This uses the same mapping as HackingErrorListener: statusCode comes from j.a, or is 404
         * when j is null, and function is "4" as a string.
         */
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
                    JSONObject object = new JSONObject();
                    object.put("statusCode",404);
                    object.put("function", 4+"");
                    Log.e("ERROR", object+"");
                    callback.onResult(object);
                }

            } catch (JSONException e) {
                // On a JSON failure the callback is never called, so the share caller gets no
                // result.
                e.printStackTrace();
            }
        }

}
