/*
 * Drives the cloud vault's note screens end to end under Robolectric. premium_list leads to
 * premium_addnote, premium_resultnote and premium_editnote, and each action is checked on screen
 * and in the server copy that stored() decrypts. A note keeps its body in the item's "password"
 * field, with "type" set to "note", so text typed into R.id.observation is asserted there. Each
 * test calls signIn first, because seed and stored use the token and address it sets.
 */
package br.com.mirovan.isenhas.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import br.com.mirovan.isenhas.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A note of the cloud vault: added, viewed, copied, edited, favoured and deleted. */
public class PremiumNoteTest extends PremiumTestCase {

    @Test
    public void typedNotesAreStoredAndListed() throws Exception {
        signIn("vault-addnote@example.com");
        premium_list list = list();
        click(list, R.id.addButton);
        click(list, R.id.noteButton);
        // The add button and then the note button must be clicked before follow can find the
        // started premium_addnote.
        premium_addnote add = follow(list, premium_addnote.class);

        // With a name but no body, saving is refused with error_note. dialogAfter(null) accepts
        // the first dialog shown.
        type(add, R.id.name, "Shopping");
        click(add, "Save");
        AlertDialog error = dialogAfter(null);
        assertEquals(add.getString(R.string.error_note), message(error));

        // Passing the error dialog to dialogAfter makes it wait for the success dialog, so the
        // refusal is not returned again.
        type(add, R.id.observation, "Milk, eggs");
        click(add, "Save");
        AlertDialog saved = dialogAfter(error);
        assertEquals(add.getString(R.string.success_add_note), message(saved));
        // The second note is typed into the same form after YES. The NO answer to its success
        // dialog is what backToList(add) later follows.
        press(saved, YES);
        type(add, R.id.name, "Wifi");
        type(add, R.id.observation, "pass: 1234");
        click(add, "Save");
        press(dialogAfter(saved), NO);

        // stored() decrypts name and password with the user's passphrase, so plain text is
        // compared. "type" is not in that field list and is read as sent.
        JSONObject shopping = stored("Shopping");
        assertEquals("Milk, eggs", shopping.getString("password"));
        assertEquals("note", shopping.getString("type"));
        assertEquals("pass: 1234", stored("Wifi").getString("password"));
        // Reopening "Wifi" from the reloaded list checks that a note row starts
        // premium_resultnote.
        open(backToList(add), "Wifi", premium_resultnote.class);
    }

    @Test
    public void aFailedKeyFetchGivesTheFormBack() throws Exception {
        signIn("vault-nokey@example.com");
        // seed encrypts name and body; the raw fragment is spliced after the password field and
        // marks the item as a note.
        seed("Wifi", "router code 1234", ",\"type\":\"note\"");
        premium_resultnote note = open(list(), "Wifi", premium_resultnote.class);
        click(note, "Edit");
        premium_editnote edit = follow(note, premium_editnote.class);
        // The editor and the add form are opened while the session still works, so both start
        // normally before the token is swapped.
        premium_addnote add = start(premium_addnote.class);
        // The session has ended on the server: every key fetch fails.
        prefs().edit().putString("userToken", app.encrypt("ended-session")).commit();
        type(add, R.id.name, "Shopping");
        type(add, R.id.observation, "Milk, eggs");
        // error holds the latest dialog seen. Each dialogAfter(error) waits for a newer one, so
        // every screen's failure on both passes must show its own dialog.
        AlertDialog error = null;
        // First with no secret (the "auth" key first), then with a secret but no passphrase.
        for (String secret : new String[]{"", app.encrypt("secret")}) {
            // The passphrase is cleared on every pass so that each save below needs a key fetch,
            // which the ended session makes fail.
            app.secret = secret;
            app.passphrase = "";
            click(add, "Save");
            error = dialogAfter(error);
            assertEquals(add.getString(R.string.error_auth), message(error));
            // After the failure the spinner is hidden and the form is shown again, leaving the
            // screen usable.
            assertEquals(View.INVISIBLE, add.spinner.getVisibility());
            assertEquals(View.VISIBLE, add.formLayout.getVisibility());
            // Only a new dialog and the returned content are asserted for the editor and the
            // favourite, not the dialog text.
            click(edit, "Save");
            error = dialogAfter(error);
            assertEquals(View.VISIBLE, edit.contentLayout.getVisibility());
            // The favourite is a menu item, so it is clicked through the activity's shadow.
            shadowOf(note).clickMenuItem(R.id.favorite);
            error = dialogAfter(error);
            assertEquals(View.VISIBLE, note.contentLayout.getVisibility());
        }
    }

    @Test
    public void viewCopyAndEdit() throws Exception {
        signIn("vault-editnote@example.com");
        seed("Shopping", "Milk, eggs", ",\"type\":\"note\"");
        premium_resultnote note = open(list(), "Shopping", premium_resultnote.class);
        assertEquals("Milk, eggs", text(note, R.id.password));
        // Copy puts the body on the clipboard and shows the note_copied toast.
        click(note, "Copy");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Milk, eggs", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(note.getString(R.string.note_copied), ShadowToast.getTextOfLatestToast());

        click(note, "Edit");
        premium_editnote edit = follow(note, premium_editnote.class);
        assertEquals("Shopping", text(edit, R.id.name));
        type(edit, R.id.observation, "Milk, eggs, bread");
        click(edit, "Save");
        AlertDialog done = dialogAfter(null);
        assertEquals(edit.getString(R.string.success_edit_note), message(done));
        // The server copy has already changed when the success dialog is shown, before YES is
        // pressed.
        assertEquals("Milk, eggs, bread", stored("Shopping").getString("password"));
        press(done, YES);
        open(backToList(edit), "Shopping", premium_resultnote.class);
        // After reopening, the entry kept in app.config under "password" carries the edited body,
        // not the seeded one.
        assertEquals("Milk, eggs, bread", app.config.getJSONObject("password").getString("password"));
    }

    @Test
    public void favouriteOnAndOffThenDelete() throws Exception {
        signIn("vault-favnote@example.com");
        seed("Shopping", "Milk, eggs", ",\"type\":\"note\"");
        premium_resultnote note = open(list(), "Shopping", premium_resultnote.class);
        shadowOf(note).clickMenuItem(R.id.favorite);
        AlertDialog on = dialogAfter(null);
        assertEquals(note.getString(R.string.success_edit_note), message(on));
        // Favouring writes "ok" into favorite, and the body still decrypts to the seeded text.
        JSONObject item = stored("Shopping");
        assertEquals("ok", item.getString("favorite"));
        assertEquals("Milk, eggs", item.getString("password"));
        press(on, YES);

        // The second toggle uses a screen opened from the reloaded list, where the entry is
        // already a favourite. Pressing it clears the field, so favorite reads as null.
        premium_resultnote again = open(backToList(note), "Shopping", premium_resultnote.class);
        assertEquals("Milk, eggs", text(again, R.id.password));
        shadowOf(again).clickMenuItem(R.id.favorite);
        press(dialogAfter(on), YES);
        assertTrue(stored("Shopping").isNull("favorite"));

        premium_resultnote toDelete = open(backToList(again), "Shopping", premium_resultnote.class);
        click(toDelete, "Delete");
        AlertDialog confirm = dialogAfter(null);
        assertEquals(toDelete.getString(R.string.deletedescnote), message(confirm));
        press(confirm, YES);
        // waitFor polls until the screen has started its next activity; only then are the server
        // and the list read.
        waitFor(() -> shadowOf(toDelete).peekNextStartedActivity() != null);
        assertNull(stored("Shopping"));
        // passwords is the reloaded list's item array. Zero shows the deleted note is gone.
        assertEquals(0, backToList(toDelete).passwords.length());
    }
}
