/*
 * Turns a Volley failure into a JSON result for the given callback, tagged with function "2"; the
 * status code comes from the network response when there is one.
 */
package br.com.mirovan.isenhas;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendEmailErrorListener implements Response.ErrorListener
{
    public final ApiClient.ResultCallback callback;

    public SendEmailErrorListener(ApiClient.ResultCallback callback) {

        this.callback=callback;

    }

    @Override
    public void onErrorResponse(VolleyError volleyError)
    {
        try
        {
            if(volleyError.networkResponse !=null)
            {
                JSONObject error = new JSONObject();
                error.put("statusCode", volleyError.networkResponse.statusCode);
                error.put("function", "2");

                Log.d("ERROR", ""+error);

                callback.onResult(error);
            }
            else
            {
                // With no network response there is no HTTP status to report, so the callback is
                // given 200 here.
                JSONObject error = new JSONObject();
                error.put("statusCode", 200);
                error.put("function", "2");

                callback.onResult(error);
            }

        } catch (JSONException e) {
            // A failed JSON put is only logged, and the callback is then not called.
            e.printStackTrace();
        }
    }
}
