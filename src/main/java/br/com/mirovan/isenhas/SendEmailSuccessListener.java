/*
 * A Volley success listener that passes the reply to its ApiClient callback in the envelope that
 * callback reads. Its failure counterpart, SendEmailErrorListener, builds objects with
 * "statusCode" and "function" instead.
 */
package br.com.mirovan.isenhas;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a successful reply as {"data": ..., "statusCode": 200}. A null reply gives only the
 * status.
 */
public final class SendEmailSuccessListener implements Response.Listener<JSONObject>
{
    public final ApiClient.ResultCallback callback;

    public SendEmailSuccessListener(ApiClient.ResultCallback callback) {

        this.callback=callback;

    }

    @Override
    public void onResponse(JSONObject response)
    {
        Log.d("API: ", "statusCode: 200");

        JSONObject newResponse = new JSONObject();

        try
        {
            if(response != null)
                newResponse.put("data", response);

            // The status is fixed at 200 because Volley calls this listener only for replies it
            // delivers as successes.
            newResponse.put("statusCode", 200);

            callback.onResult(newResponse);
        } catch (JSONException e)
        {
            // If a put throws, the callback is never called, leaving the caller without a result.
            e.printStackTrace();
        }
    }
}
