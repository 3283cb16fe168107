/*
 * Covers the cloud vault's Pix key screens end to end under Robolectric. premium_addpix,
 * premium_resultpix and premium_editpix are reached from premium_list, and each result is checked
 * on screen and in the server copy decrypted by stored(). A Pix key sits in the item's "password"
 * field, with "type" set to "pix" and an optional encrypted observation. Each test signs in, seeds
 * items if it needs them and opens a row. It then reads the dialog with dialogAfter and checks the
 * server afterwards.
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

import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.qrcodepix;

import org.json.JSONObject;
import org.junit.Test;

import functions.CloudApiServer;

/** A Pix key of the cloud vault: added, viewed, copied, shown as QR, edited, favoured and deleted. */
public class PremiumPixTest extends PremiumTestCase {

    @Test
    public void typedPixKeysAreStoredAndListed() throws Exception {
        signIn("vault-addpix@example.com");
        premium_list list = list();
        click(list, R.id.addButton);
        click(list, R.id.pixButton);
        // premium_addpix is found by follow only after the add button and then the Pix button are
        // clicked.
        premium_addpix add = follow(list, premium_addpix.class);

        // A name without a key is refused with error_pix.
        type(add, R.id.name, "Rent");
        click(add, "Save");
        AlertDialog error = dialogAfter(null);
        assertEquals(add.getString(R.string.error_pix), message(error));

        type(add, R.id.password, "rent@pix.example");
        // The observation is optional; Mum below leaves it blank, and it is stored as absent or
        // null.
        type(add, R.id.observation, "landlord");
        click(add, "Save");
        AlertDialog saved = dialogAfter(error);
        assertEquals(add.getString(R.string.success_add_pix), message(saved));
        // The second key is typed into the same form after YES. NO on its success dialog is what
        // backToList(add) later follows.
        press(saved, YES);
        type(add, R.id.name, "Mum");
        type(add, R.id.password, "+5511999990000");
        click(add, "Save");
        press(dialogAfter(saved), NO);

        JSONObject rent = stored("Rent");
        assertEquals("rent@pix.example", rent.getString("password"));
        assertEquals("landlord", rent.getString("observation"));
        // type is not decrypted by stored() and is compared as sent.
        assertEquals("pix", rent.getString("type"));
        assertTrue(stored("Mum").isNull("observation"));
        // Opening Mum from the reloaded list checks that a Pix row starts premium_resultpix.
        open(backToList(add), "Mum", premium_resultpix.class);
    }

    @Test
    public void viewCopyQrAndEdit() throws Exception {
        signIn("vault-editpix@example.com");
        // Only the observation is added encrypted in the fragment; seed encrypts name and key
        // itself.
        seed("Rent", "rent@pix.example", ",\"type\":\"pix\",\"observation\":\"" + CloudApiServer.appEncrypt("landlord", server.passphrase(email)) + "\"");
        premium_resultpix pix = open(list(), "Rent", premium_resultpix.class);
        assertEquals("landlord", text(pix, R.id.observation));
        click(pix, "Copy");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("rent@pix.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(pix, "QR code");
        // The QR intent targets qrcodepix and carries the current key in its transfer extra.
        Intent qr = next(pix);
        assertEquals(qrcodepix.class.getName(), qr.getComponent().getClassName());
        assertEquals("rent@pix.example", qr.getStringExtra("transfer"));

        click(pix, "Edit");
        premium_editpix edit = follow(pix, premium_editpix.class);
        // Only the key changes in the editor.
        type(edit, R.id.password, "new@pix.example");
        click(edit, "Save");
        AlertDialog done = dialogAfter(null);
        assertEquals(edit.getString(R.string.success_edit_pix), message(done));
        JSONObject item = stored("Rent");
        assertEquals("new@pix.example", item.getString("password"));
        // Editing moves the previous key to old and keeps observation and type as they were.
        assertEquals("rent@pix.example", item.getString("old"));
        assertEquals("landlord", item.getString("observation"));
        assertEquals("pix", item.getString("type"));
        press(done, YES);
        premium_resultpix after = open(backToList(edit), "Rent", premium_resultpix.class);
        // Old on the reopened screen shows the previous key.
        click(after, "Old");
        assertEquals("rent@pix.example", text(after, R.id.password));
    }

    /** The key fetch failing on every try: the error, then the form back, on add, edit and the favourite. */
    @Test
    public void aFailedKeyFetchGivesTheFormBack() throws Exception {
        signIn("vault-nokeypix@example.com");
        seed("Rent", "rent@pix.example", ",\"type\":\"pix\"");
        premium_resultpix pix = open(list(), "Rent", premium_resultpix.class);
        click(pix, "Edit");
        premium_editpix edit = follow(pix, premium_editpix.class);
        // The add form is started directly, so all three screens exist before the token is
        // swapped.
        premium_addpix add = start(premium_addpix.class);
        type(add, R.id.name, "Mum");
        type(add, R.id.password, "+5511999990000");
        // The session has ended on the server: every key fetch fails.
        prefs().edit().putString("userToken", app.encrypt("ended-session")).commit();
        // error holds the latest dialog. Each dialogAfter(error) waits for a newer one, so every
        // screen's failure on both passes must produce its own dialog.
        AlertDialog error = null;
        // First with no secret (the "auth" key first), then with a secret but no passphrase.
        for (String secret : new String[]{"", app.encrypt("secret")}) {
            app.secret = secret;
            // The passphrase is emptied on each pass so that every save needs a key fetch, which
            // the ended session makes fail.
            app.passphrase = "";
            click(add, "Save");
            error = dialogAfter(error);
            assertEquals(add.getString(R.string.error_auth), message(error));
            assertEquals(View.VISIBLE, add.formLayout.getVisibility());
            click(edit, "Save");
            error = dialogAfter(error);
            assertEquals(View.VISIBLE, edit.contentLayout.getVisibility());
            shadowOf(pix).clickMenuItem(R.id.favorite);
            error = dialogAfter(error);
            // After the failed favourite, the spinner is hidden and the content is shown again.
            assertEquals(View.INVISIBLE, pix.spinner.getVisibility());
            assertEquals(View.VISIBLE, pix.contentLayout.getVisibility());
        }
    }

    @Test
    public void favouriteOnAndOffThenDelete() throws Exception {
        signIn("vault-favpix@example.com");
        seed("Rent", "rent@pix.example", ",\"type\":\"pix\"");
        premium_resultpix pix = open(list(), "Rent", premium_resultpix.class);
        shadowOf(pix).clickMenuItem(R.id.favorite);
        AlertDialog on = dialogAfter(null);
        assertEquals(pix.getString(R.string.success_edit_pix), message(on));
        // Favouring stores "ok" in favorite; the success text is the same as for an edit.
        assertEquals("ok", stored("Rent").getString("favorite"));
        press(on, YES);

        premium_resultpix again = open(backToList(pix), "Rent", premium_resultpix.class);
        shadowOf(again).clickMenuItem(R.id.favorite);
        // The earlier success dialog is passed to dialogAfter, so the toggle-off dialog is the one
        // pressed.
        press(dialogAfter(on), YES);
        assertTrue(stored("Rent").isNull("favorite"));

        premium_resultpix toDelete = open(backToList(again), "Rent", premium_resultpix.class);
        click(toDelete, "Delete");
        AlertDialog confirm = dialogAfter(null);
        assertEquals(toDelete.getString(R.string.deletedesc_pix), message(confirm));
        press(confirm, YES);
        // waitFor polls until the screen has started its next activity before the server and list
        // are read.
        waitFor(() -> shadowOf(toDelete).peekNextStartedActivity() != null);
        assertNull(stored("Rent"));
        // The reloaded list's item array is empty once Rent is deleted.
        assertEquals(0, backToList(toDelete).passwords.length());
    }
}
