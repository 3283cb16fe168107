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
        // The response must be a JSONObject, or this cast throws.
        JSONObject data = (JSONObject) response;
        Log.d("API: ", "statusCode: 200");

        JSONObject newResponse = new JSONObject();

        try
        {
            if(data != null)
                newResponse.put("data", data);

            newResponse.put("statusCode", 200);

            callback.onResult(newResponse);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
