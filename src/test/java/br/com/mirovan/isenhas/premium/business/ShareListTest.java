/*
 * Tests sharing an item between cloud accounts, through share_list, share_add, share_add_premium
 * and the recipient's view of the item. otherUser creates the second account on the server only;
 * items stores the owner's items, with extra fields such as a "shared" array; item reads an item
 * back through appGetItems by decrypting its name; open starts at premium_list and taps the named
 * item. Business accounts (cloudUser with true) pick recipients from the company users in
 * app.config's "allUsers". An account without business types the address in share_add_premium. A
 * local-only user's Share leads to the cloud screen. Checks compare the screens with the server's
 * "shared" arrays and appGetItemsShared.
 */
package br.com.mirovan.isenhas.premium.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;

import br.com.mirovan.isenhas.AppTestCase;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.cloud.cloud;
import br.com.mirovan.isenhas.list;
import br.com.mirovan.isenhas.login;
import br.com.mirovan.isenhas.premium.premium_list;
import br.com.mirovan.isenhas.premium.premium_result;
import br.com.mirovan.isenhas.result;

import database.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import functions.CloudApiServer;

/** Sharing an item (job 15): share_list, share_add, share_add_premium and the shared copies. */
public class ShareListTest extends AppTestCase {

    /** Signs a second account in on the server only, as its owner would on another device. */
    static void otherUser(String email) throws Exception {
        // The JSON is built by concatenation, so the address must not contain quotes or
        // backslashes.
        post("appSendEmailTokenBusiness", null, "{\"email\":\"" + email + "\"}");
        // Sends the code the server just issued, so the account exists there without this app ever
        // signing in as it.
        post("appCheckEmailToken", null, "{\"email\":\"" + email + "\",\"code\":\"" + server.lastCode(email) + "\"}");
    }

    /** Stores items of this user on the server, name and password encrypted with their passphrase; extra JSON per item. */
    static void items(String email, String token, String... nameAndExtra) throws Exception {
        String pass = server.passphrase(email);
        JSONArray passwords = new JSONArray();
        for (int i = 0; i < nameAndExtra.length; i += 2) {
            // The second string of each pair must be a JSON object; "name" and "password"
            // overwrite any fields of the same name.
            JSONObject item = new JSONObject(nameAndExtra[i + 1]);
            item.put("name", CloudApiServer.appEncrypt(nameAndExtra[i], pass));
            // Every item gets "abc" as its password, which the recipient test reads back.
            item.put("password", CloudApiServer.appEncrypt("abc", pass));
            passwords.put(item);
        }
        post("appCreateItems", token, new JSONObject().put("passwords", passwords).toString());
    }

    static JSONObject item(String token, String name, String email) throws Exception {
        // Returns the first item whose decrypted name matches, or null when none does.
        JSONArray items = post("appGetItems", token, "{}").getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (CloudApiServer.appDecrypt(item.getString("name"), server.passphrase(email)).equals(name)) {
                return item;
            }
        }
        return null;
    }

    /** premium_list as the user opens it, then the item with this name on its result screen. */
    static premium_result open(String name) throws Exception {
        premium_list list = start(premium_list.class);
        // premium_list loads asynchronously, so this waits for a filled adapter before searching.
        waitFor(() -> list.passwordList.getAdapter() != null && list.passwordList.getAdapter().getCount() > 0);
        for (int i = 0; i < list.passwords.length(); i++) {
            if (list.passwords.getJSONObject(i).getString("name").equals(name)) {
                // Rows are clicked by their index in list.passwords, so the rows must follow that
                // array's order; each match is clicked.
                list.passwordList.performItemClick(null, i, i);
            }
        }
        return follow(list, premium_result.class);
    }

    static void dialogButton(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
        // Idling the main looper runs the work the button posted before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void businessUserSharesAndTheOtherSeesIt() throws Exception {
        keyFile();
        String owner = "ana@acme.com", other = "bia@acme.com";
        otherUser(other);
        String token = cloudUser(owner, true);
        items(owner, token, "gmail", "{}");

        premium_result result = open("gmail");
        click(result, "Share");
        share_list shares = follow(result, share_list.class);
        // Waits for the company user list, which the "Company users" picker reads from app.config.
        waitFor(() -> app.config.has("allUsers"));
        click(shares, "Add");
        share_add add = follow(shares, share_add.class);
        // The company's users, less the user, are offered
        click(add, "Company users");
        // OK at the picker's starting position takes the first user offered. The owner is left
        // out, so that is bia.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(other, text(add, R.id.email));
        click(add, "Add");
        // The dialog after Add is answered with its negative button, and the screen still returns
        // to share_list.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        share_list back = follow(add, share_list.class);
        waitFor(() -> back.contentLayout.getVisibility() == View.VISIBLE);
        assertEquals(1, back.listView.getCount());
        assertEquals("[\"" + other + "\"]", item(token, "gmail", owner).getJSONArray("shared").toString());
        // The server's state also records a share addressed to the recipient.
        waitFor(() -> server.stateJson().contains("\"to\":\"" + other + "\""));

        // The other user, on their own device, finds the item in their list and takes it off
        app.secret = "";
        app.passphrase = "";
        app.putString("getpasswords", "ok");
        cloudUser(other, true);
        premium_result seen = open("gmail");
        assertEquals("abc", text(seen, R.id.password));
        // A recipient sees the password but has no Share button.
        assertEquals(View.INVISIBLE, seen.shareButton.getVisibility());
        click(seen, "Delete");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(seen).peekNextStartedActivity() != null);
        follow(seen, premium_list.class);
        // The recipient's delete takes her off the owner's "shared" list.
        assertEquals("[]", item(token, "gmail", owner).getJSONArray("shared").toString());
    }

    @Test
    public void pickerOkTakesTheUserItShows() throws Exception {
        keyFile();
        cloudUser("ivo@delta.com", true);
        // ivo is the user signed in, so the picker offers jon and kim, and value 1 is kim.
        app.putArray("allUsers", new JSONArray().put("ivo@delta.com").put("jon@delta.com").put("kim@delta.com"));
        share_add add = start(share_add.class);
        click(add, "Company users");
        NumberPicker picker = (NumberPicker) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        picker.setValue(1);
        // setValue does not notify the listener, so the change is reported by hand.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, 1);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("kim@delta.com", text(add, R.id.email));
        // The address typed over, then the picker opened again where it was left and taken
        type(add, R.id.email, "");
        click(add, "Company users");
        // OK without touching the picker again still gives kim, so the picker reopens at the last
        // choice.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("kim@delta.com", text(add, R.id.email));
    }

    @Test
    public void removingTheLastRecipient() throws Exception {
        keyFile();
        String owner = "caio@beta.com", other = "duda@beta.com";
        otherUser(other);
        String token = cloudUser(owner, true);
        // The item is stored already shared with duda, so share_list opens with one row.
        items(owner, token, "bank", "{\"shared\":[\"" + other + "\"]}");

        share_list shares = followShare(open("bank"));
        assertEquals(1, shares.listView.getCount());
        shares.listView.performItemClick(null, 0, 0);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shares.contentLayout.getVisibility() == View.VISIBLE);
        assertEquals(0, shares.listView.getCount());
        assertEquals("[]", item(token, "bank", owner).getJSONArray("shared").toString());
        // The recipient's shared items on the server are empty as well.
        assertEquals(0, post("appGetItemsShared", server.token(other), "{}").getJSONArray("items").length());
    }

    @Test
    public void aFailedKeyFetchGivesTheListBack() throws Exception {
        keyFile();
        String owner = "ines@zeta.com", other = "joao@zeta.com";
        otherUser(other);
        String token = cloudUser(owner, true);
        items(owner, token, "bank", "{\"shared\":[\"" + other + "\"]}");

        share_list shares = followShare(open("bank"));
        // The session has ended on the server: every key fetch fails
        app.secret = "";
        // secret is cleared and the token replaced by one the server does not know, so the fetch
        // after the confirm fails.
        prefs().edit().putString("userToken", app.encrypt("ended-session")).commit();
        shares.listView.performItemClick(null, 0, 0);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shares.contentLayout.getVisibility() == View.VISIBLE);
        // After the failure, the list is shown again with the spinner hidden.
        assertEquals(View.INVISIBLE, shares.spinner.getVisibility());
    }

    static share_list followShare(premium_result result) {
        click(result, "Share");
        return follow(result, share_list.class);
    }

    @Test
    public void anItemWithoutListDoesNotTakeTheLastOpened() throws Exception {
        keyFile();
        String owner = "eva@gama.com", other = "fabio@gama.com";
        otherUser(other);
        String token = cloudUser(owner, true);
        items(owner, token, "bank", "{\"shared\":[\"" + other + "\"]}", "mail", "{}");

        premium_result first = open("bank");
        click(first, "Share");
        // Built through a controller from the started intent so the screen can be paused and
        // resumed.
        ActivityController<share_list> controller = Robolectric.buildActivity(share_list.class, shadowOf(first).getNextStartedActivity()).setup();
        assertEquals(1, controller.get().listView.getCount());
        // The screen re-locks after a pause, leaving share_list without going back
        controller.pause().resume();
        assertEquals(login.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        share_list second = followShare(open("mail"));
        shadowOf(Looper.getMainLooper()).idle();
        // The second item's list starts empty, not with the bank's recipient, and the server's
        // "mail" item gains no "shared" field.
        assertEquals(0, second.listView.getCount());
        assertFalse(item(token, "mail", owner).has("shared"));
    }

    @Test
    public void usersWithoutBusiness() throws Exception {
        // A free user's share goes to the paywall
        keyFile();
        // A local database item only, with no cloud account yet, so the user is free.
        new DatabaseHelper(app).insertPassword(app.encrypt("gmail"), app.encrypt("abc"), null, null, null);
        list local = start(list.class);
        local.listView.performItemClick(null, 0, 0);
        result free = follow(local, result.class);
        click(free, "Share");
        follow(free, cloud.class);
        // The paywall opens with "cloudtheme" set to "share".
        assertEquals("share", app.config.getString("cloudtheme"));

        // A premium user without business types the address; an empty one is refused
        String token = cloudUser("gil@home.com", false);
        items("gil@home.com", token, "gmail", "{}");
        // getpasswords makes the list load the newly stored cloud item.
        app.putString("getpasswords", "ok");
        share_list shares = followShare(open("gmail"));
        click(shares, "Add");
        share_add_premium add = follow(shares, share_add_premium.class);
        // The latest dialog is noted first, to show below that Add with an empty address shows no
        // new dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(add, "Add");
        // An empty address is refused only by the label's text color, rgb(234, 27, 74).
        assertEquals(Color.rgb(234, 27, 74), add.emailLabel.getCurrentTextColor());
        // The click itself shows no dialog (the main looper does not run during it)
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        // Nothing is stored under "shared" in app.config after the refusal.
        assertTrue(app.config.isNull("shared"));
        type(add, R.id.email, "hugo@home.com");
        click(add, "Add");
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        share_list back = follow(add, share_list.class);
        waitFor(() -> back.contentLayout.getVisibility() == View.VISIBLE);
        assertEquals("[\"hugo@home.com\"]", item(token, "gmail", "gil@home.com").getJSONArray("shared").toString());
    }
}
