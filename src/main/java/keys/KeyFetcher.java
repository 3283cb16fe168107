package keys;

import br.com.mirovan.isenhas.ApiClient;
import br.com.mirovan.isenhas.application;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Task;

/**
 * The key fetch of the cloud screens: "auth" gives the user's secret, "k" the value that unlock
 * turns into the passphrase. Both come from the cloud API (appGetKey) for the signed-in user.
 */
public final class KeyFetcher {

    /**
     * The task fails when the API answers anything but 200 with a value, or is not initialized.
     */
    public static Task<KeyResult> fetch(String name) {
        final TaskCompletionSource<KeyResult> source = new TaskCompletionSource<>();
        try {
            ApiClient.getInstance().getKey(name, new ApiClient.ResultCallback<org.json.JSONObject>() {
                @Override
                public void onResult(org.json.JSONObject response) {
                    org.json.JSONObject data = response.optJSONObject("data");
                    if (response.optInt("statusCode") == 200 && data != null && data.has("value")) {
                        source.setResult(new KeyResult(data.optString("value")));
                    } else {
                        source.setException(new Exception("key " + name + ": " + response.optInt("statusCode")));
                    }
                }
            });
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }

    /** The secret as the app keeps it: encrypted with the device key. */
    public static String secret(KeyResult result, application app) {
        return app.encrypt(result.value);
    }

    /** Sets the app's passphrase from the fetched value. */
    public static void unlock(KeyResult result, application app) {
        app.unlock(result.value);
    }
}
