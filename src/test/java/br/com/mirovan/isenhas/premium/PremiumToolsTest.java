/*
 * Drives the premium cloud screens under Robolectric against the test server: the password
 * generator, the weak and reused alerts, smart folders and smart paths, the settings menu, the
 * account screen, the recovery key, and sign-in with a recovery key. Most tests begin with keyFile
 * then cloudUser, or with vault, which first stores a subscriber's items on the server and then
 * opens premium_list. Each screen change is checked with follow or next against the screen the
 * previous one started. Outcomes are read from the widgets, from app.config and preferences, and
 * from the server's copy of the account fetched through appGetUser. Steps that show dialogs wait
 * until ShadowAlertDialog reports a dialog newer than the last one the test saw.
 */
package br.com.mirovan.isenhas.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.NumberPicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.mirovan.isenhas.AppTestCase;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.cloud.cloud_sync;
import br.com.mirovan.isenhas.cloud.cloud_token;
import functions.CloudApiServer;

/** The cloud vault's tools: generator, alerts, smart folders, settings, account, recovery key. */
public class PremiumToolsTest extends AppTestCase {

    /** A subscriber whose cloud items (name, password pairs) another device stored; gives premium_list once loaded. */
    premium_list vault(String email, String... namesAndPasswords) throws Exception {
        keyFile();
        // The false flag gives an account without business; ShareListTest's "without business"
        // case uses the same call, and its business accounts pass true.
        String token = cloudUser(email, false);
        // Items are encrypted with the account's own server passphrase so the app can decrypt them
        // once it loads them.
        String pass = server.passphrase(email);
        JSONArray items = new JSONArray();
        // Arguments come in name, password pairs, so i steps by two: ("a", "p1", "b", "p2") makes
        // two items. An odd count throws on namesAndPasswords[i + 1].
        for (int i = 0; i < namesAndPasswords.length; i += 2) {
            items.put(new JSONObject().put("name", CloudApiServer.appEncrypt(namesAndPasswords[i], pass))
                    .put("password", CloudApiServer.appEncrypt(namesAndPasswords[i + 1], pass)));
        }
        // The items reach the server only through appCreateItems, under the session token, with no
        // local copy, as if another device had stored them.
        post("appCreateItems", token, new JSONObject().put("passwords", items).toString());
        premium_list vault = start(premium_list.class);
        // The wait counts every posted item, duplicates included, so the alerts test waits for
        // four items.
        waitFor(() -> vault.allPasswords.length() == items.length());
        return vault;
    }

    /**
     * The adapter's item at that position must be a JSONObject; getString throws when the key is
     * absent.
     */
    static String row(ListAdapter rows, int position, String key) throws Exception {
        return ((JSONObject) rows.getItem(position)).getString(key);
    }

    @Test
    public void generatorFillsTheCloudAddForm() throws Exception {
        keyFile();
        cloudUser("generate@example.com", false);
        premium_generate generate = start(premium_generate.class);
        // Before any change, the generated password has 10 characters.
        assertEquals(10, text(generate, R.id.password).length());
        // Progress 16 gives exactly 16 characters, as the pattern below checks.
        generate.lengthSeekBar.setProgress(16);
        // After this click, symbols are excluded: the password is letters and digits only.
        generate.specialSwitch.performClick();
        String password = text(generate, R.id.password);
        assertTrue(password, password.matches("[A-Za-z0-9]{16}"));

        click(generate, "Use");
        // "Use" passes the generated password unchanged into premium_add's password field.
        premium_add add = follow(generate, premium_add.class);
        assertEquals(password, text(add, R.id.password));
    }

    @Test
    public void alertsListWeakAndReusedCloudItems() throws Exception {
        // alpha's "abc" is weak, beta and gamma share one password, and delta is strong and
        // unique, so delta alone produces no alert.
        premium_list vault = vault("alerts@example.com", "delta", "Unique#Strong2024!Pass",
                "beta", "Same#Pass2024xyz", "alpha", "abc", "gamma", "Same#Pass2024xyz");
        ((View) vault.alertCountView.getParent()).performClick();
        premium_alerts alerts = follow(vault, premium_alerts.class);

        ListAdapter rows = alerts.alertList.getAdapter();
        // Three rows: alpha as weak, plus one row each for beta and gamma, since a reused password
        // is reported for every item that carries it.
        assertEquals(3, rows.getCount());
        assertEquals("alpha", row(rows, 0, "name"));
        assertEquals("3weak", row(rows, 0, "strength"));
        assertEquals("5reused", row(rows, 1, "strength"));
        assertEquals("5reused", row(rows, 2, "strength"));

        // Tapping an alert opens premium_edit with that item stored under "password" in
        // app.config.
        shadowOf(alerts.alertList).performItemClick(0);
        follow(alerts, premium_edit.class);
        assertEquals("alpha", app.config.getJSONObject("password").getString("name"));
    }

    @Test
    public void smartFolderListsItsCloudItems() throws Exception {
        // The "paths" preference is set to "yes" before the vault opens, so premium_list shows
        // category folders; "yes" is the value the smart paths switch writes.
        prefs().edit().putString("paths", "yes").commit();
        // twitter and facebook should land in the "website" folder; the folder count of 2 below
        // shows notes-zz is not in it.
        premium_list vault = vault("folders@example.com", "twitter", "pw1", "facebook", "pw2", "notes-zz", "pw3");
        // website stays -1 if no "website" category exists. The index is then used as a row of
        // passwordList, so the rows must follow the order of categories.
        int website = -1;
        for (int i = 0; i < vault.categories.length(); i++) {
            if (vault.categories.getJSONObject(i).getString("category").equals("website")) {
                website = i;
            }
        }
        shadowOf(vault.passwordList).performItemClick(website);
        premium_passwords folder = follow(vault, premium_passwords.class);

        // Sorting A-Z puts facebook before twitter, so position 1 below is twitter.
        click(folder, "A-Z");
        ListAdapter rows = folder.passwordList.getAdapter();
        assertEquals(2, rows.getCount());
        assertEquals("facebook", row(rows, 0, "name"));
        assertEquals("twitter", row(rows, 1, "name"));
        shadowOf(folder.passwordList).performItemClick(1);
        follow(folder, premium_result.class);
        // The opened item is twitter, whose password is pw1.
        assertEquals("pw1", app.config.getJSONObject("password").getString("password"));
    }

    @Test
    public void smartPathsKeepTheFolderPickedForAnItem() throws Exception {
        premium_list vault = vault("paths@example.com", "my club", "pw1");
        premium_smartpaths paths = start(premium_smartpaths.class);
        // "paths" is unset here, so the click turns smart paths on and stores "yes".
        paths.pathsSwitch.performClick();
        assertEquals("yes", prefs().getString("paths", null));

        // the item edited: its folder picked ("travel") and saved
        app.savePasswordObject(vault.allPasswords.getJSONObject(0));
        premium_edit edit = start(premium_edit.class);
        // R.id.folder opens a dialog with a NumberPicker; find searches the dialog's whole view
        // tree for it.
        click(edit, R.id.folder);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker picker = find(dialog.getWindow().getDecorView(), NumberPicker.class);
        // setValue does not notify the listener, so onValueChange is called by hand with old value
        // 0 and new value 3, the entry saved as "travel".
        picker.setValue(3);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, 3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(edit, "Save");

        // Custom paths are keyed by the item's decrypted name.
        assertEquals("travel", application.loadCustomPaths(app).getString("my club"));
        // Waits for a dialog newer than the folder picker, which appears once saving has run.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        premium_list again = start(premium_list.class);
        // With one item, its path is the only category listed.
        waitFor(() -> again.categories.length() == 1);
        assertEquals("travel", again.categories.getJSONObject(0).getString("category"));
    }

    @Test
    public void smartPathsOpenOnWithoutAToggle() throws Exception {
        keyFile();
        cloudUser("paths-on@example.com", false);
        prefs().edit().putString("paths", "yes").commit();
        premium_smartpaths paths = start(premium_smartpaths.class);
        // The switch starts checked from the stored "yes", with no click.
        assertTrue(paths.pathsSwitch.isChecked());
        // Showing the stored state tells the list nothing new.
        assertTrue(app.config.isNull("getpasswords"));
    }

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        keyFile();
        cloudUser("settings@example.com", false);
        premium_settings settings = start(premium_settings.class);
        // The menu has 18 rows; only four of them are checked below, each against the screen it
        // starts.
        assertEquals(18, settings.menuList.getAdapter().getCount());
        Object[][] rows = {{1, premium_account.class}, {4, premium_smartpaths.class},
                {7, premium_recovery_key.class}, {8, premium_import.class}};
        for (Object[] row : rows) {
            shadowOf(settings.menuList).performItemClick((Integer) row[0]);
            assertEquals(((Class<?>) row[1]).getName(), next(settings).getComponent().getClassName());
        }
    }

    @Test
    public void accountShowsTheSubscription() throws Exception {
        keyFile();
        cloudUser("account@example.com", false);
        premium_account account = start(premium_account.class);
        ListAdapter rows = account.listView.getAdapter();
        // Four rows: plan, status, e-mail and a last row that manages the subscription.
        assertEquals(4, rows.getCount());
        assertEquals("Premium", row(rows, 0, "companyprofile"));
        assertEquals(app.getString(R.string.active), row(rows, 1, "companyprofile"));
        assertEquals("account@example.com", row(rows, 2, "companyprofile"));

        // Row 3 opens Google Play's subscription page with ACTION_VIEW, not a screen of the app.
        shadowOf(account.listView).performItemClick(3);
        Intent manage = next(account);
        assertEquals(Intent.ACTION_VIEW, manage.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", manage.getDataString());
    }

    /** Sets the recovery key on its screen as the user does; gives the key shown. */
    premium_recovery_key recoveryKeySet() {
        premium_recovery_key screen = start(premium_recovery_key.class);
        // The container becomes visible once the key state has loaded; clicking earlier would act
        // on an unloaded screen.
        waitFor(() -> screen.container.getVisibility() == View.VISIBLE);
        screen.enableSwitch.performClick();
        // Any non-null latest dialog ends this wait, so it relies on no earlier dialog in the same
        // test. Callers read the key from passwordView.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return screen;
    }

    @Test
    public void recoveryKeyHashIsStoredForSignIn() throws Exception {
        keyFile();
        String session = cloudUser("recovery@example.com", false);
        premium_recovery_key screen = recoveryKeySet();
        String key = screen.passwordView.getText().toString();
        // The key shown is 10 characters long.
        assertEquals(10, key.length());
        assertTrue(screen.enableSwitch.isChecked());

        JSONObject user = post("appGetUser", session, "{}").getJSONObject("user");
        // The server stores only the SHA-256 hex of the key, and "recoveryenabled" as the string
        // "true".
        assertEquals(application.sha256Hex(key), user.getString("recovery"));
        assertEquals("true", user.getString("recoveryenabled"));
    }

    @Test
    public void recoveryKeyOffAndOnAgainAfterAResume() throws Exception {
        keyFile();
        String session = cloudUser("recovery-again@example.com", false);
        // A controller, not start, so the test can pause and resume the screen later.
        ActivityController<premium_recovery_key> controller = Robolectric.buildActivity(premium_recovery_key.class).setup();
        premium_recovery_key screen = controller.get();
        waitFor(() -> screen.container.getVisibility() == View.VISIBLE);
        screen.enableSwitch.performClick();
        // dialogAfter(null) waits for the first dialog; each later call passes the previous dialog
        // so it waits for a newer one.
        AlertDialog on = PremiumTestCase.dialogAfter(null);
        PremiumTestCase.press(on, PremiumTestCase.YES);
        // Back to the screen from elsewhere: the server's key shows the switch on.
        controller.pause().resume();
        waitFor(() -> screen.container.getVisibility() == View.VISIBLE);

        screen.enableSwitch.performClick();
        AlertDialog off = PremiumTestCase.dialogAfter(on);
        PremiumTestCase.press(off, PremiumTestCase.YES);
        // Turning off, confirmed with YES, clears "recovery" on the server.
        assertTrue(post("appGetUser", session, "{}").getJSONObject("user").isNull("recovery"));
        screen.enableSwitch.performClick();
        // Turning on again shows a new key. Its hash is on the server before any button is
        // pressed, as in recoveryKeySet.
        PremiumTestCase.dialogAfter(off);
        assertEquals(application.sha256Hex(screen.passwordView.getText().toString()),
                post("appGetUser", session, "{}").getJSONObject("user").getString("recovery"));
    }

    @Test
    public void recoveryKeyScreenWhenTheKeyFetchFails() throws Exception {
        keyFile();
        cloudUser("recovery-nokey@example.com", false);
        // The session has ended on the server: every key fetch fails.
        prefs().edit().putString("userToken", app.encrypt("ended-session")).commit();
        premium_recovery_key screen = start(premium_recovery_key.class);
        assertEquals(app.getString(R.string.error_auth), PremiumTestCase.message(PremiumTestCase.dialogAfter(null)));
        // After the failed fetch, the spinner is hidden, not left running.
        assertEquals(View.INVISIBLE, screen.spinner.getVisibility());
    }

    @Test
    public void signInRefusesAnotherRecoveryKey() throws Exception {
        keyFile();
        cloudUser("mismatch@example.com", false);
        String key = recoveryKeySet().passwordView.getText().toString();

        // signing in again: the e-mail code with a wrong recovery key, then the right one
        post("appSendEmailToken", null, "{\"email\":\"mismatch@example.com\"}");
        Intent intent = new Intent(app, cloud_token.class).putExtra("email", "mismatch@example.com");
        cloud_token token = start(cloud_token.class, intent);
        type(token, R.id.token, server.lastCode("mismatch@example.com"));
        // The correct key with an "x" appended, one character longer.
        type(token, R.id.recovery, key + "x");
        click(token, "Next");
        // Waits for the sign-in request to finish before reading its dialog.
        waitFor(() -> token.spinner.getVisibility() != View.VISIBLE);
        assertEquals(app.getString(R.string.cloud_restore_recovery_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused key starts no screen; the same screen then accepts the right key.
        assertEquals(null, next(token));

        type(token, R.id.recovery, key);
        click(token, "Next");
        waitFor(() -> shadowOf(token).peekNextStartedActivity() != null);
        follow(token, cloud_sync.class);
    }

    @Test
    public void recoveryHelpLeadsBackToSignIn() throws Exception {
        // an account with a recovery key: its sign-in asks for the key and offers the help
        app.putString("recovery", "true");
        cloud_token token = start(cloud_token.class, new Intent(app, cloud_token.class).putExtra("email", "help@example.com"));
        type(token, R.id.token, "123456");
        click(token, "Next");
        assertEquals(View.VISIBLE, token.helpButton.getVisibility());
        click(token, R.id.helpbutton);
        cloud_recovery_help help = follow(token, cloud_recovery_help.class);
        // Back finishes the help screen and starts cloud_token again, not just revealing whatever
        // lay below.
        help.onBackPressed();
        assertTrue(help.isFinishing());
        assertEquals(cloud_token.class.getName(), next(help).getComponent().getClassName());
    }

    /**
     * Searches depth-first in child order and returns the first match, including the root view
     * itself, or null when nothing matches. For a dialog's decor view, it returns the first
     * NumberPicker.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
