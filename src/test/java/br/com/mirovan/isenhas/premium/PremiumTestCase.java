package br.com.mirovan.isenhas.premium;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import br.com.mirovan.isenhas.AppTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import functions.CloudApiServer;

/** Helpers of the premium vault's tests: a signed-in subscriber, the list loaded, the server's items read back. */
public abstract class PremiumTestCase extends AppTestCase {
    public String email;
    public String token;

    /** A subscriber signed in on this device (key file, then what cloud_token stores). */
    public void signIn(String email) throws Exception {
        keyFile();
        this.email = email;
        token = cloudUser(email, false);
    }

    /** An item stored on the server as another device of the same user would send it. */
    public void seed(String name, String password, String more) throws Exception {
        String pass = server.passphrase(email);
        post("appCreateItems", token, "{\"passwords\":[{\"name\":\"" + CloudApiServer.appEncrypt(name, pass)
                + "\",\"password\":\"" + CloudApiServer.appEncrypt(password, pass) + "\"" + more + "}]}");
    }

    /** The server's stored items of the user, the encrypted fields read back with the user's passphrase. */
    public JSONArray stored() throws Exception {
        JSONArray items = post("appGetItems", token, "{}").getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            for (String field : new String[]{"name", "password", "old", "observation", "description"}) {
                if (!item.isNull(field)) {
                    item.put(field, CloudApiServer.appDecrypt(item.getString(field), server.passphrase(email)));
                }
            }
        }
        return items;
    }

    public JSONObject stored(String name) throws Exception {
        JSONArray items = stored();
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("name").equals(name)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** premium_list started and done loading (its rows set). */
    public premium_list list() {
        premium_list list = start(premium_list.class);
        waitFor(() -> list.passwordList.getAdapter() != null || list.emptyLayout.getVisibility() == View.VISIBLE);
        return list;
    }

    /** The premium_list a screen went back to, done loading. */
    public premium_list backToList(Activity from) {
        premium_list list = follow(from, premium_list.class);
        waitFor(() -> list.passwordList.getAdapter() != null || list.emptyLayout.getVisibility() == View.VISIBLE);
        return list;
    }

    /** Taps the list row showing this entry and starts the screen it opens. */
    public <T extends Activity> T open(premium_list list, String name, Class<T> expected) throws Exception {
        for (int i = 0; i < list.passwordList.getAdapter().getCount(); i++) {
            if (((JSONObject) list.passwordList.getAdapter().getItem(i)).optString("name").equals(name)) {
                list.passwordList.performItemClick(null, i, i);
                return follow(list, expected);
            }
        }
        fail("no row " + name);
        return null;
    }

    /** Waits for a new dialog after the given one, and gives it. */
    public static AlertDialog dialogAfter(AlertDialog before) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    public static void press(AlertDialog dialog, int which) {
        assertNotNull(dialog.getButton(which));
        dialog.getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static final int YES = DialogInterface.BUTTON_POSITIVE, NO = DialogInterface.BUTTON_NEGATIVE;
}
