package br.com.mirovan.isenhas;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a failed item update with "function" "2", the same tag CreateItemsErrorListener uses.
 */
public final class UpdateItemErrorListener implements Response.ErrorListener {

    public final ApiClient.ResultCallback callback; // Callback como campo final

    // Construtor para inicializar o callback
    public UpdateItemErrorListener(ApiClient.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        try {
            // When error.networkResponse is present, its statusCode is passed through unchanged.
            if (error.networkResponse != null) {
                // Criar um JSONObject para enviar o status code para o callback
                JSONObject errorResponse = new JSONObject();
                errorResponse.put("statusCode", error.networkResponse.statusCode); // Status code da resposta de erro
                errorResponse.put("function", "2");

                // Log para depuração
                Log.d("ERROR", "" + errorResponse);

                // Chamar o callback com o erro
                callback.onResult(errorResponse);
            } else {
                // Criar um JSONObject para enviar o status code para o callback
                JSONObject errorResponse = new JSONObject();
                // With no networkResponse the result reports 404, as the remove-item listener does.
                errorResponse.put("statusCode", 404); // Status code quando não há resposta
                errorResponse.put("function", "2");

                // Chamar o callback com o erro
                callback.onResult(errorResponse);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
