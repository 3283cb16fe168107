package br.com.mirovan.isenhas;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a failed create as "statusCode" plus "function" "2". UpdateItemErrorListener uses the
 * same "2" tag.
 */
public final class CreateItemsErrorListener implements Response.ErrorListener {

    public final ApiClient.ResultCallback callback;

    public CreateItemsErrorListener(ApiClient.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        try {
            if (error.networkResponse != null) {
                // Criar um JSONObject para enviar o status code para o callback
                JSONObject response = new JSONObject();
                response.put("statusCode", error.networkResponse.statusCode); // Status code da resposta de erro
                response.put("function", "2");

                // Log para depuração
                Log.d("ERROR", "" + response);

                // Chamar o callback com o erro
                callback.onResult(response);
            } else {
                // Criar um JSONObject para enviar o status code para o callback
                JSONObject response = new JSONObject();
                // With no networkResponse the result reports 404, as the remove-item listener does.
                response.put("statusCode", 404); // Status code quando não há resposta
                response.put("function", "2");

                // Chamar o callback com o erro
                callback.onResult(response);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
