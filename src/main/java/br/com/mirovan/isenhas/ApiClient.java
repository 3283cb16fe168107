package br.com.mirovan.isenhas;

import android.content.Context;

import br.com.mirovan.isenhas.premium.PremiumListCallback;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Shared client for the cloud functions. Each method builds its body, picks the endpoint from
 * debugMode at call time and queues the request. Any exception before queueing is only printed,
 * and the callback is then never called.
 */
public final class ApiClient {
    /**
     * Set only by initialize. getInstance throws while it is still null.
     */
    public static ApiClient instance;
    public RequestQueue requestQueue;
    /**
     * Static so the request classes can read preferences and strings. It stays null until
     * initialize runs, and every method that reads it fails inside its catch before that.
     */
    public static Context appContext;

    /**
     * Read on every call, so changing it only redirects requests built afterwards.
     */
    public Boolean debugMode = false; // false for production mode | true for development mode

    public ApiClient(Context context) {
        // System property isenhas.api (e.g. http://127.0.0.1:PORT/), read once here: when set, the
        // queue sends every request to that base instead of https://functions.example/ (endpoint
        // names and the debugMode choice stay as written below).
        final String apiBase = System.getProperty("isenhas.api");
        // Uses the application context, so the queue does not keep the context passed in.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(),  // Usa o contexto da aplicação
                new HurlStack(url -> apiBase == null ? url : url.replace("https://functions.example/", apiBase)));
    }

    // Interface de callback para passar o resultado
    public interface ResultCallback<T> {
        void onResult(JSONObject response);
    }

    // Função para enviar o email com token
    public final void sendEmailToken(String email, String subscriptionId, ResultCallback<JSONObject> callback) {
        // Needs initialize to have run, because the template id is read through appContext.
        try {
            // URL do servidor
            String url = (debugMode)
                    ? "https://functions.example/appSendEmailTokenDEV" // dev server
                    : "https://functions.example/appSendEmailToken"; // production server

            // Criação do JSONObject com os parâmetros
            JSONObject paramsObject = new JSONObject();
            paramsObject.put("email", email);
            paramsObject.put("subscriptionid", subscriptionId);
            // sendEmailToken and sendBusinessEmailToken send the same template_id resource.
            paramsObject.put("templateid", appContext.getString(R.string.template_id));
            paramsObject.put("platform", "android");

            // Criação do JSONRequest para enviar o JSONObject
            SendEmailRequest request = new SendEmailRequest(
                    url,
                    paramsObject,
                    new SendEmailSuccessListener(callback),
                    new SendEmailErrorListener(callback)
            );

            // The same retry policy is set in every method here except removeSharedItem and
            // sendNotification.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(request);
        } catch (Exception error) {
            // Tratar exceção
            error.printStackTrace();
        }
    }

    // Função para enviar o email com token
    public final void sendBusinessEmailToken(String email, String subscriptionId, ResultCallback<JSONObject> callback) {
        // The body matches sendEmailToken. Only the endpoint and the listeners differ.
        try {
            // URL do servidor
            String url = (debugMode)
                    ? "https://functions.example/appSendEmailTokenBusinessDEV" // dev server
                    : "https://functions.example/appSendEmailTokenBusiness"; // production server

            // Criação do JSONObject com os parâmetros
            JSONObject paramsObject = new JSONObject();
            paramsObject.put("email", email);
            paramsObject.put("subscriptionid", subscriptionId);
            paramsObject.put("templateid", appContext.getString(R.string.template_id));
            paramsObject.put("platform", "android");

            // Criação do JSONRequest para enviar o JSONObject
            SendBusinessEmailRequest request = new SendBusinessEmailRequest(
                    url,
                    paramsObject,
                    new SendBusinessEmailSuccessListener(callback),
                    new SendEmailErrorListener(callback)
            );

            request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(request);
        } catch (Exception error) {
            // Tratar exceção
            error.printStackTrace();
        }
    }

    // Função para verificar o token enviado por email
    public final void verifyEmailToken(String email, String token, String recoveryToken, ResultCallback<JSONObject> callback) {
        try {
            // URL do servidor
            String url = "https://functions.example/appCheckEmailToken";
            if (this.debugMode) { url = "https://functions.example/appCheckEmailTokenDEV"; }

            // Criação do JSONObject com os parâmetros
            JSONObject paramsObject = new JSONObject();
            paramsObject.put("email", email);
            paramsObject.put("code", token);
            // recoveryToken must not be null, or the throw is caught and no result is sent. An
            // empty string leaves "recovery" out of the body.
            if (recoveryToken.length() != 0) { paramsObject.put("recovery", recoveryToken); }

            // Criação do JSONRequest para enviar o JSONObject
            EmailTokenRequest request = new EmailTokenRequest(
                    url,
                    paramsObject,
                    new CloudTokenSuccessListener(callback),
                    new CloudTokenErrorListener(callback)
            );

            request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(request);
        } catch (Exception error) {
            // Tratar exceção
            error.printStackTrace();
        }
    }

    public final void getBreaches(JSONArray values, ResultCallback<JSONObject> callback) {
        try {
            // Criação do JSONObject com os parâmetros
            JSONObject paramsObject = new JSONObject();
            // The array goes under "values", e.g. {"values": [...]}.
            paramsObject.put("values", values);

            // URL do servidor
            String url = (debugMode)
                    ? "https://functions.example/appGetBreachesDEV" // dev server
                    : "https://functions.example/appGetBreaches"; // production server

            // Criação do JSONRequest para enviar o JSONObject
            AuthorizedJsonRequest2 request = new AuthorizedJsonRequest2(
                    url,
                    paramsObject,
                    new JsonResponseListener(callback),
                    new HackingErrorListener(callback)
            );

            request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(request);
        } catch (Exception error) {
            // Tratar exceção
            error.printStackTrace();
        }
    }

    public final void checkSubscription(ResultCallback<JSONObject> callback) {
        try {
            // URL do servidor
            String url = (debugMode)
                    ? "https://functions.example/appCheckSubscriptionDEV" // dev server
                    : "https://functions.example/appCheckSubscription"; // production server

            // Criação da requisição
            CheckSubscriptionRequest request = new CheckSubscriptionRequest(
                    url,
                    new CheckSubscriptionSuccessListener(callback),
                    new CheckSubscriptionErrorListener(callback)
            );

            request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(request);
        } catch (Exception error) {
            // Tratar exceção
            error.printStackTrace();
        }
    }

    public final void checkBusinessSubscription(ResultCallback<JSONObject> callback) {
        try {
            // URL do servidor
            String url = (debugMode)
                    ? "https://functions.example/appCheckSubscriptionBusinessDEV" // dev server
                    : "https://functions.example/appCheckSubscriptionBusiness"; // production server

            // Criação da requisição
            CheckBusinessSubscriptionRequest request = new CheckBusinessSubscriptionRequest(
                    url,
                    new CheckBusinessSubscriptionSuccessListener(callback),
                    new CheckBusinessSubscriptionErrorListener(callback)
            );

            request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(request);
        } catch (Exception error) {
            // Tratar exceção
            error.printStackTrace();
        }
    }

    public final void getCompanyUsers(ResultCallback<JSONObject> callback) {
        try {
            // URL do servidor
            String url = (debugMode)
                    ? "https://functions.example/appGetCompanyUsersDEV" // dev server
                    : "https://functions.example/appGetCompanyUsers"; // production server

            // Criação da requisição
            GetCompanyUsersRequest request = new GetCompanyUsersRequest(
                    url,
                    new ShareListSuccessListener(callback),
                    new ShareErrorListener(callback)
            );

            request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(request);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public final void getSharedItems(PremiumListCallback callback) {
        try {
            // URL do servidor
            String url = (debugMode)
                    ? "https://functions.example/appGetItemsSharedDEV" // dev server
                    : "https://functions.example/appGetItemsShared"; // production server

            // Criação da requisição
            GetSharedItemsRequest request = new GetSharedItemsRequest(
                    url,
                    new PremiumListSuccessListener(callback),
                    new PremiumListErrorListener(callback)
            );

            request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(request);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public final void getItems(ResultCallback<JSONObject> callback) {
        try {
            // URL do servidor
            String url = (debugMode)
                    ? "https://functions.example/appGetItemsDEV" // dev server
                    : "https://functions.example/appGetItems"; // production server

            // Criação da requisição
            GetItemsRequest request = new GetItemsRequest(
                    url,
                    new PremiumListSuccessListener(callback),
                    new PremiumListErrorListener(callback)
            );

            request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(request);
        } catch (Exception error) {
            // Tratar exceção
            error.printStackTrace();
        }
    }

    /**
     * Failures reach GetUserErrorListener, which reports 404 when error.networkResponse is null.
     */
    public final void getUser(ResultCallback<JSONObject> callback) {
        try {
            // URL do servidor
            String url = (debugMode)
                    ? "https://functions.example/appGetUserDEV" // dev server
                    : "https://functions.example/appGetUser"; // production server

            // Criação da requisição
            GetUserRequest request = new GetUserRequest(
                    url,
                    new PremiumRecoveryResponseListener(callback),
                    new GetUserErrorListener(callback)
            );

            request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(request);
        } catch (Exception error) {
            // Tratar exceção
            error.printStackTrace();
        }
    }

    // Função para excluir um item compartilhado e retornar o resultado
    public final void removeSharedItem(String recordId, ResultCallback<JSONObject> callback) {
        try {
            // URL do servidor
            String url = (debugMode)
                    ? "https://functions.example/appRemoveSharedItemDEV" // dev server
                    : "https://functions.example/appRemoveSharedItem"; // production server

            // Criação do JSONObject com os parâmetros
            JSONObject paramsObject = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null recordId sends a body
            // without "recordid".
            paramsObject.put("recordid", recordId);

            RemoveSharedItemRequest request = new RemoveSharedItemRequest(
                    url,
                    paramsObject,
                    new RemoveSharedItemSuccessListener(callback),
                    new RemoveSharedItemErrorListener(callback)
            );

            requestQueue.add(request);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    // Função para excluir um item e retornar o resultado
    public final void removeItem(String recordId, ResultCallback<JSONObject> callback) {
        try {
            // URL do servidor
            String url = (debugMode)
                    ? "https://functions.example/appRemoveItemDEV" // dev server
                    : "https://functions.example/appRemoveItem"; // production server

            // Criação do JSONObject com os parâmetros
            JSONObject paramsObject = new JSONObject();
            // Same body shape as removeSharedItem, e.g. {"recordid": "abc"}.
            paramsObject.put("recordid", recordId);

            RemoveItemRequest request = new RemoveItemRequest(
                    url,
                    paramsObject,
                    new RemoveItemSuccessListener(callback),
                    new RemoveItemErrorListener(callback)
            );

            request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(request);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public final void sendNotification(String user, String passName, ResultCallback<JSONObject> callback) {
        try {
            String url = (debugMode)
                    ? "https://functions.example/appSendNotificationDEV" // dev server
                    : "https://functions.example/appSendNotification"; // production server

            JSONObject paramsObject = new JSONObject();
            JSONObject queryObject = new JSONObject();
            // Preparar o body da requisição JSON
            queryObject.put("user", user);
            // Device language tag, e.g. "pt-BR" or "en-US", sent with each notification.
            queryObject.put("language", Locale.getDefault().toLanguageTag());
            queryObject.put("passname", passName);
            // The fields are nested, e.g. {"query": {"user", "language", "passname"}}.
            paramsObject.put("query", queryObject);

            // Criar a requisição
            SendNotificationRequest request = new SendNotificationRequest(
                    url,
                    paramsObject,
                    new ShareSuccessListener(callback),
                    new ShareErrorListener(callback)
            );

            requestQueue.add(request);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    // Função para editar um item e retornar o resultado
    public final void updateItem(JSONObject passwordObject, ResultCallback<JSONObject> callback) {
        try {
            // URL do servidor
            String url;
            if (debugMode) { url = "https://functions.example/appUpdateItemDEV"; } // dev server
            else { url = "https://functions.example/appUpdateItem"; } // production server

            // Criação do JSONObject com os parâmetros
            JSONObject paramsObject = new JSONObject();
            // The item is wrapped, e.g. {"password": {...}}. updateUser instead sends its object
            // as the whole body.
            paramsObject.put("password", passwordObject);

            UpdateItemRequest request = new UpdateItemRequest(url, paramsObject, new UpdateItemSuccessListener(callback), new UpdateItemErrorListener(callback));

            request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(request);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public final void updateUser(JSONObject passwordObject, ResultCallback<JSONObject> callback) {
        try {
            // URL do servidor
            String url;
            if (debugMode) { url = "https://functions.example/appUpdateUserDEV"; } // dev server
            else { url = "https://functions.example/appUpdateUser"; } // production server

            // Criação do JSONRequest para enviar o JSONObject
            UpdateUserRequest request = new UpdateUserRequest(
                    url,
                    passwordObject,
                    new UpdateUserSuccessListener(callback),
                    new UpdateUserErrorListener(callback)
            );

            request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(request);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    // Função para criar itens e retornar o resultado
    public final void createItems(JSONArray paramsObject, ResultCallback<JSONObject> callback) {
        try {
            String url = (this.debugMode)
                    ? "https://functions.example/appCreateItemsDEV" // dev server
                    : "https://functions.example/appCreateItems"; // production server

            JSONObject passwordsObject = new JSONObject();
            // The array is wrapped, e.g. {"passwords": [item1, item2]}. An empty array is still
            // sent.
            passwordsObject.put("passwords", paramsObject);

            // Criar a requisição
            CreateItemsRequest request = new CreateItemsRequest(
                    url,
                    passwordsObject,
                    new CreateItemsSuccessListener(callback),
                    new CreateItemsErrorListener(callback)
            );

            request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(request);
        } catch (Exception error) {
            // Tratar exceção
            error.printStackTrace();
        }
    }

    // Função para buscar uma chave do usuário pelo nome, e.g. {"name": "auth"}; a resposta traz {"value": ...}
    public final void getKey(String name, ResultCallback<JSONObject> callback) {
        try {
            String url = (debugMode)
                    ? "https://functions.example/appGetKeyDEV" // dev server
                    : "https://functions.example/appGetKey"; // production server

            JSONObject paramsObject = new JSONObject();
            paramsObject.put("name", name);

            AuthorizedJsonRequest2 request = new AuthorizedJsonRequest2(
                    url,
                    paramsObject,
                    new JsonResponseListener(callback),
                    new HackingErrorListener(callback)
            );

            request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(request);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    // Método synchronized para acessar a instância de forma segura em ambientes multithread
    public static synchronized ApiClient getInstance() {
        // Never creates an instance, so initialize must come first.
        if (instance == null) {
            throw new IllegalStateException(ApiClient.class.getSimpleName() + " is not initialized, call initialize(...) first");
        }
        return instance;
    }

    // Método synchronized para garantir a inicialização segura da instância
    public static synchronized void initialize(Context context) {
        // Only the first call creates the client. Later calls, even with another context, change
        // nothing.
        if (instance == null) {
            instance = new ApiClient(context);
            // Stored exactly as passed, not as its application context.
            appContext = context;  // Salva o contexto recebido
        }
    }
}
