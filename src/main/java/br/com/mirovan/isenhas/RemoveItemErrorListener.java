package br.com.mirovan.isenhas;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

// Classe para lidar com respostas de erro
public final class RemoveItemErrorListener implements Response.ErrorListener {
    /**
     * Reports a failed item removal with "function" "1", a tag no other listener here uses.
     */
    public final ApiClient.ResultCallback callback;

    public RemoveItemErrorListener(ApiClient.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Tratar o erro da resposta
        try {
            if (error.networkResponse != null) {
                // Criar um JSONObject para enviar o status code para o callback
                JSONObject response = new JSONObject();
                response.put("statusCode", error.networkResponse.statusCode); // Status code da resposta de erro
                response.put("function", "1");

                // Extrair o corpo da resposta de erro; se não for JSON válido, o callback é chamado mesmo assim
                try {
                    String body = new String(error.networkResponse.data, "utf-8");
                    // Parsed only as a check. The body is not added to the result. An empty or
                    // non-JSON body (or a null networkResponse.data) is only printed.
                    new JSONObject(body);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Chamar o callback com o erro
                callback.onResult(response);
            } else {
                // Criar um JSONObject para enviar o status code para o callback
                JSONObject response = new JSONObject();
                // With no networkResponse the result reports 404, like the create and update-item
                // listeners.
                response.put("statusCode", 404); // Status code quando não há resposta
                response.put("function", "1");

                // Chamar o callback com o erro
                callback.onResult(response);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
