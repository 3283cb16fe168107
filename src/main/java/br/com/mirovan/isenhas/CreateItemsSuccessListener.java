package br.com.mirovan.isenhas;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a successful create response as {"data": response, "statusCode": 200} for the
 * ResultCallback.
 */
public final class CreateItemsSuccessListener implements Response.Listener<JSONObject> {

    public final ApiClient.ResultCallback callback; // Callback como campo final

    // Construtor para inicializar o callback
    public CreateItemsSuccessListener(ApiClient.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(JSONObject response) {
        // Processar a resposta de sucesso
        try {
            Log.d("API: ", "statusCode: 200");
            // Criar um JSONObject vazio para preencher
            JSONObject responseObject = new JSONObject();

            // A null response leaves out "data", so the callback gets only {"statusCode": 200}.
            if (response != null) {
                // Adicionar o JSONObject original ao novo JSONObject
                responseObject.put("data", response);
            }

            // Adicionar o status code ao objeto
            responseObject.put("statusCode", 200);

            // Retornar o JSONObject atualizado pelo callback
            callback.onResult(responseObject);

        } catch (JSONException e) {
            // On a JSONException the callback is not called.
            e.printStackTrace();
        }

    }
}
