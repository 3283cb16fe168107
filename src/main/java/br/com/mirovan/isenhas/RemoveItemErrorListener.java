package br.com.mirovan.isenhas;

import org.json.JSONObject;

// Classe para lidar com respostas de erro
public final class RemoveItemErrorListener implements s1.p_2.a_2 {
    /**
     * Reports a failed item removal with "function" "1", a tag no other listener here uses.
     */
    public final ApiClient.ResultCallback callback;

    public RemoveItemErrorListener(ApiClient.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void a(s1.r_2 error) {
        // Tratar o erro da resposta
        try {
            if (error.j != null) {
                // Criar um JSONObject para enviar o status code para o callback
                JSONObject response = new JSONObject();
                response.put("statusCode", error.j.a); // Status code da resposta de erro
                response.put("function", "1");

                // Extrair o corpo da resposta de erro; se não for JSON válido, o callback não é chamado
                String body = new String(error.j.b, "utf-8");
                // Parsed only as a check. The body is not added to the result. A null error.j.b
                // also throws, is caught, and sends no result.
                new JSONObject(body);

                // Chamar o callback com o erro
                callback.onResult(response);
            } else {
                // Criar um JSONObject para enviar o status code para o callback
                JSONObject response = new JSONObject();
                // With no error.j the result reports 404, unlike the create and update-item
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
