/*
 * Exercises the cloud vault's password screens end to end under Robolectric. premium_add,
 * premium_result and premium_edit are reached from premium_list, and every change is checked on
 * screen and in the server copy that stored() decrypts. Items seeded for viewing are encrypted
 * with CloudApiServer.appEncrypt and the user's passphrase, as another device of the same user
 * would send them, so the app must decrypt them to show plain text. Each test calls signIn first,
 * since seed and stored use the token and email it sets. Dialogs are caught with dialogAfter,
 * which is given the previous dialog so that each assert reads a newly shown one.
 */
package br.com.mirovan.isenhas.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;

import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.qrcode;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import functions.CloudApiServer;

/** A password of the cloud vault: added, viewed, copied, shown as QR, edited, favoured and deleted. */
public class PremiumPasswordTest extends PremiumTestCase {

    @Test
    public void typedPasswordsAreStoredAndListed() throws Exception {
        signIn("vault-add@example.com");
        premium_list list = list();
        click(list, R.id.addButton);
        click(list, R.id.passwordButton);
        // follow finds premium_add only after both buttons, add and then password, have been
        // clicked on the list.
        premium_add add = follow(list, premium_add.class);

        // A password with no name is refused with error_name, and nothing reaches the server, so
        // stored() is still empty.
        type(add, R.id.password, "Pw1!gmailLong");
        click(add, "Save");
        AlertDialog error = dialogAfter(null);
        assertEquals(add.getString(R.string.error_name), message(error));
        assertEquals(0, stored().length());

        type(add, R.id.name, "Gmail");
        type(add, R.id.observation, "work");
        // R.id.observation is stored as "observation" and R.id.note as "description".
        type(add, R.id.note, "recovery codes");
        click(add, "Save");
        AlertDialog saved = dialogAfter(error);
        assertEquals(add.getString(R.string.success_add), message(saved));
        // On success the name field is emptied, ready for the next entry.
        assertEquals("", text(add, R.id.name));
        press(saved, YES);

        // Bank leaves observation and note blank.
        type(add, R.id.name, "Bank");
        type(add, R.id.password, "1234");
        click(add, "Save");
        press(dialogAfter(saved), NO);

        JSONObject gmail = stored("Gmail");
        assertEquals("Pw1!gmailLong", gmail.getString("password"));
        assertEquals("work", gmail.getString("observation"));
        assertEquals("recovery codes", gmail.getString("description"));
        JSONObject bank = stored("Bank");
        assertEquals("1234", bank.getString("password"));
        // Blank optional fields are not stored as empty strings. They are absent or null, so
        // isNull holds for both.
        assertTrue(bank.isNull("observation") && bank.isNull("description"));
        assertEquals(2, stored().length());

        // The reloaded list has one row per stored item, here two.
        assertEquals(2, backToList(add).passwordList.getAdapter().getCount());
    }

    @Test
    public void viewCopyAndQr() throws Exception {
        signIn("vault-view@example.com");
        // The passphrase is read from the server so the extra fields are encrypted the same way
        // seed encrypts name and password.
        String pass = server.passphrase(email);
        // The fragment starts with a comma because seed splices it after the password field inside
        // the JSON object.
        seed("Gmail", "Pw2!newLong", ",\"old\":\"" + CloudApiServer.appEncrypt("Pw1!oldLong", pass)
                + "\",\"observation\":\"" + CloudApiServer.appEncrypt("work", pass)
                + "\",\"description\":\"" + CloudApiServer.appEncrypt("codes", pass) + "\"");
        premium_result result = open(list(), "Gmail", premium_result.class);
        assertEquals("Pw2!newLong", text(result, R.id.password));
        assertEquals("work", text(result, R.id.observation));
        // The server's "description" is shown in R.id.note.
        assertEquals("codes", text(result, R.id.note));

        click(result, "Copy");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Pw2!newLong", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(result.getString(R.string.result_copied), ShadowToast.getTextOfLatestToast());

        // Old replaces the shown password with the previous one. After that, the QR intent carries
        // the old password in its transfer extra.
        click(result, "Old");
        assertEquals("Pw1!oldLong", text(result, R.id.password));
        click(result, "QR code");
        // next(result) returns the intent the result screen started.
        Intent qr = next(result);
        assertEquals(qrcode.class.getName(), qr.getComponent().getClassName());
        assertEquals("Pw1!oldLong", qr.getStringExtra("transfer"));
    }

    @Test
    public void editKeepsThePreviousPasswordAsOld() throws Exception {
        signIn("vault-edit@example.com");
        // An empty fragment gives an item with no old password and no optional fields.
        seed("Gmail", "Pw1!oldLong", "");
        premium_result result = open(list(), "Gmail", premium_result.class);
        click(result, "Edit");
        premium_edit edit = follow(result, premium_edit.class);
        assertEquals("Pw1!oldLong", text(edit, R.id.password));

        type(edit, R.id.name, "Gmail work");
        type(edit, R.id.password, "Pw2!newLong");
        // Clearing the observation should drop it from the server item, as asserted below.
        type(edit, R.id.observation, "");
        type(edit, R.id.note, "codes");
        click(edit, "Save");
        AlertDialog done = dialogAfter(null);
        assertEquals(edit.getString(R.string.success_edit), message(done));

        // The item is found under its new name, and the count is still one. The edit therefore
        // replaces the entry, and the previous password moves to old.
        JSONObject item = stored("Gmail work");
        assertEquals("Pw2!newLong", item.getString("password"));
        assertEquals("Pw1!oldLong", item.getString("old"));
        assertEquals("codes", item.getString("description"));
        assertTrue(item.isNull("observation"));
        assertEquals(1, stored().length());

        press(done, YES);
        premium_list list = backToList(edit);
        // The list's first row holds the new password in plain text.
        assertEquals("Pw2!newLong", ((JSONObject) list.passwordList.getAdapter().getItem(0)).getString("password"));
    }

    /** The key fetch failing on every try: the error, then the form back, on add, edit and the favourite. */
    @Test
    public void aFailedKeyFetchGivesTheFormBack() throws Exception {
        signIn("vault-nokeyadd@example.com");
        seed("Gmail", "Pw1!gmailLong", "");
        premium_result result = open(list(), "Gmail", premium_result.class);
        click(result, "Edit");
        premium_edit edit = follow(result, premium_edit.class);
        // premium_add is started directly, not through the list, so all three screens exist before
        // the token is swapped.
        premium_add add = start(premium_add.class);
        type(add, R.id.name, "Bank");
        type(add, R.id.password, "1234");
        // The session has ended on the server: every key fetch fails.
        prefs().edit().putString("userToken", app.encrypt("ended-session")).commit();
        // Each dialogAfter(error) waits for a dialog newer than the last one, so the add, the edit
        // and the favourite must each show a failure on both passes.
        AlertDialog error = null;
        // First with no secret (the "auth" key first), then with a secret but no passphrase.
        for (String secret : new String[]{"", app.encrypt("secret")}) {
            app.secret = secret;
            // The passphrase is emptied on each pass so that every save below needs a key fetch.
            app.passphrase = "";
            click(add, "Save");
            error = dialogAfter(error);
            assertEquals(add.getString(R.string.error_auth), message(error));
            // After the error the form is visible again instead of staying hidden behind a
            // spinner.
            assertEquals(View.VISIBLE, add.formLayout.getVisibility());
            click(edit, "Save");
            error = dialogAfter(error);
            assertEquals(View.VISIBLE, edit.contentLayout.getVisibility());
            shadowOf(result).clickMenuItem(R.id.favorite);
            error = dialogAfter(error);
            assertEquals(View.VISIBLE, result.contentLayout.getVisibility());
        }
    }

    @Test
    public void favouriteOnAndOffThenDelete() throws Exception {
        signIn("vault-fav@example.com");
        // Gmail gets a description, so the toggle can be checked to keep it intact.
        seed("Gmail", "Pw1!gmailLong", ",\"description\":\"" + CloudApiServer.appEncrypt("codes", server.passphrase(email)) + "\"");
        // Bank is a second item, so deleting it leaves one row.
        seed("Bank", "Pw2!bankLong", "");
        premium_result result = open(list(), "Gmail", premium_result.class);

        shadowOf(result).clickMenuItem(R.id.favorite);
        AlertDialog on = dialogAfter(null);
        assertEquals(result.getString(R.string.success_edit), message(on));
        assertEquals("ok", stored("Gmail").getString("favorite"));
        // The description still decrypts to "codes" after favouring.
        assertEquals("codes", stored("Gmail").getString("description"));
        press(on, YES);
        premium_list list = backToList(result);
        // Row 0 of the reloaded list reads as Gmail after favouring.
        assertEquals("Gmail", ((JSONObject) list.passwordList.getAdapter().getItem(0)).getString("name"));

        // The second toggle starts from the list already loaded. Pressing it on a favourite clears
        // the field.
        premium_result again = open(list, "Gmail", premium_result.class);
        shadowOf(again).clickMenuItem(R.id.favorite);
        press(dialogAfter(on), YES);
        assertTrue(stored("Gmail").isNull("favorite"));

        premium_result toDelete = open(backToList(again), "Bank", premium_result.class);
        click(toDelete, "Delete");
        AlertDialog confirm = dialogAfter(null);
        assertEquals(toDelete.getString(R.string.deletedesc), message(confirm));
        press(confirm, YES);
        // waitFor polls until the screen has started its next activity before the server is read.
        waitFor(() -> shadowOf(toDelete).peekNextStartedActivity() != null);
        assertNull(stored("Bank"));
        // Only Gmail remains in the reloaded list.
        assertEquals(1, backToList(toDelete).passwordList.getAdapter().getCount());
    }

    @Test
    public void folderPickedInEditMovesTheEntry() throws Exception {
        signIn("vault-folder@example.com");
        // The "paths" preference is written before premium_list starts.
        prefs().edit().putString("paths", "yes").commit();
        seed("Netflix", "Pw1!netflixLong", "");
        premium_list list = list();
        // With the query set, position 0 is clicked directly instead of through open.
        list.searchView.setQuery("Netflix", false);
        list.passwordList.performItemClick(null, 0, 0);
        premium_result result = follow(list, premium_result.class);
        click(result, "Edit");
        premium_edit edit = follow(result, premium_edit.class);
        // Before any choice, the folder field shows the website string for this entry.
        assertEquals(edit.getString(R.string.website), text(edit, R.id.folder));

        click(edit, R.id.folder);
        AlertDialog picker = dialogAfter(null);
        // The picker dialog's view is a NumberPicker. Its change listener is called by hand with
        // new value 3, which the next assert shows as travel.
        NumberPicker folders = (NumberPicker) shadowOf(picker).getView();
        shadowOf(folders).getOnValueChangeListener().onValueChange(folders, folders.getValue(), 3);
        press(picker, YES);
        assertEquals(edit.getString(R.string.travel), text(edit, R.id.folder));
        click(edit, "Save");
        // Save's success dialog follows the picker, so the picker is passed to dialogAfter.
        press(dialogAfter(picker), YES);

        // The chosen folder is kept in the custom paths under the entry's name.
        assertEquals("travel", application.loadCustomPaths(app).getString("Netflix"));
        backToList(edit);
        // After the list reloads, the first cached category is travel.
        assertEquals("travel", app.loadCachedCategories().getJSONObject(0).getString("category"));
    }
}
