package br.com.mirovan.isenhas;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a failed item update with "function" "2", the same tag CreateItemsErrorListener uses.
 */
public final class UpdateItemErrorListener implements s1.p_2.a_2 {

    public final ApiClient.ResultCallback callback; // Callback como campo final

    // Construtor para inicializar o callback
    public UpdateItemErrorListener(ApiClient.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void a(s1.r_2 error) {
        try {
            // When error.j is present, error.j.a is passed through unchanged as "statusCode".
            if (error.j != null) {
                // Criar um JSONObject para enviar o status code para o callback
                JSONObject errorResponse = new JSONObject();
                errorResponse.put("statusCode", error.j.a); // Status code da resposta de erro
                errorResponse.put("function", "2");

                // Log para depuração
                Log.d("ERROR", "" + errorResponse);

                // Chamar o callback com o erro
                callback.onResult(errorResponse);
            } else {
                // Criar um JSONObject para enviar o status code para o callback
                JSONObject errorResponse = new JSONObject();
                // With no error.j the result still says 200. Only "function" and the missing
                // "data" set it apart from a success.
                errorResponse.put("statusCode", 200); // Status code quando não há resposta
                errorResponse.put("function", "2");

                // Chamar o callback com o erro
                callback.onResult(errorResponse);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
