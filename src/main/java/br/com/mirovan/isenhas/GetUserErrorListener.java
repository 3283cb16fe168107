package br.com.mirovan.isenhas;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a failed getUser request into a result holding "statusCode" and "function" "4".
 * UpdateUserErrorListener and RemoveSharedItemErrorListener use the same "4" tag.
 */
public final class GetUserErrorListener implements Response.ErrorListener {
    public final ApiClient.ResultCallback callback;

    public GetUserErrorListener(ApiClient.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Tratar o erro da resposta
        try {
            if (error.networkResponse != null){
                // Criar um JSONObject para enviar o status code para o callback
                JSONObject response = new JSONObject();
                response.put("statusCode", error.networkResponse.statusCode); // Status code da resposta de erro
                response.put("function", "4");

                // Log para depuração
                Log.d("ERROR", "" + response);

                // Chamar o callback com o erro
                callback.onResult(response);
            } else {

                // Criar um JSONObject para enviar o status code para o callback
                JSONObject response = new JSONObject();
                // With no networkResponse the result reports 404 instead.
                response.put("statusCode", 404); // Status code quando não há resposta
                response.put("function", "4");

                // Log para depuração
                Log.e("ERROR", "" + response);

                // Chamar o callback com o erro
                callback.onResult(response);
            }
        } catch (JSONException e) {
            // On a JSONException the callback is never called.
            e.printStackTrace();
        }
    }
}
