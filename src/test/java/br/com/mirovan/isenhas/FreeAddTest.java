/*
 * Tests the three add forms of a free account (add for passwords, addnote and addpix). It covers
 * duplicate-name warnings, name suggestions, the strength label, saving, the five-entry cap that
 * sends the user to the cloud paywall, and the review prompt on the third add. rows reads the
 * Passwords table back through the app's own cursor-to-JSON conversion and decrypt, so assertions
 * compare plain text; answer clicks a dialog button by its label. Contacts is a content provider
 * registered under the contacts authority that returns one contact for any query, feeding the Pix
 * form's contact picker. The "review" preference rises with each add, and tests preset it to 2 to
 * reach the third.
 */
package br.com.mirovan.isenhas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import br.com.mirovan.isenhas.cloud.cloud;
import database.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 4: add a password, a note and a Pix key; the 5-entry limit; the review on the 3rd add. */
public class FreeAddTest extends AppTestCase {

    /** The Passwords rows, decrypted as list shows them. */
    JSONArray rows() throws Exception {
        // cursorToJson gives one JSONObject per row, keyed by column name.
        JSONArray rows = application.cursorToJson(new DatabaseHelper(app).getPasswords());
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            for (String column : new String[]{"name", "password", "observation", "description"}) {
                // Null columns, such as a missing observation, stay null because decrypting them
                // is skipped; type is not in the list, since the tests store it as plain "note" or
                // "pix".
                if (!row.isNull(column)) {
                    row.put(column, app.decrypt(row.getString(column)));
                }
            }
        }
        return rows;
    }

    static void answer(String button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // Only the positive and negative buttons are searched, so a label found only on the
        // neutral button ends in the AssertionError.
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            if (dialog.getButton(which).getText().toString().equals(button)) {
                dialog.getButton(which).performClick();
                // Idling runs whatever the click posted, such as the next activity start, before
                // the caller continues.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + button);
    }

    @Test
    public void addPasswordWarnsOfDuplicatesSuggestsRatesAndSaves() throws Exception {
        keyFile();
        // The stored "gmail" lets the test check that typing "GMAIL" is flagged, so the duplicate
        // check ignores case.
        new DatabaseHelper(app).insertPassword(app.encrypt("gmail"), app.encrypt("x"), null, null, null);
        add add = start(add.class);
        type(add, R.id.name, "GMAIL");
        assertEquals(View.VISIBLE, add.errorLabel.getVisibility());

        type(add, R.id.name, "Net");
        assertEquals(View.INVISIBLE, add.errorLabel.getVisibility());
        ListView suggestions = add.findViewById(R.id.suggestionsList);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        // "Net" yields two suggestions, and the second one is Netflix.
        assertEquals(2, suggestions.getAdapter().getCount());
        shadowOf(suggestions).performItemClick(1);
        assertEquals("Netflix", text(add, R.id.name));

        // Each pair is a typed password and its expected strength label, running from empty up to
        // a long mixed password.
        for (String[] level : new String[][]{{"", "Weak"}, {"abc", "Weak"}, {"abcdef1234", "Medium"}, {"Abcdef12345!", "Strong"}, {"Abcdef12345!Abcdef12345!", "Very strong"}}) {
            type(add, R.id.password, level[0]);
            assertEquals(level[1], text(add, R.id.strengthLabel));
        }
        type(add, R.id.observation, "me@example.com");
        type(add, R.id.note, "family plan");
        click(add, "Save");
        answer(add.getString(R.string.no));
        follow(add, list.class);

        // Index 1, because the pre-inserted gmail entry is row 0.
        JSONObject row = rows().getJSONObject(1);
        assertEquals("Netflix", row.getString("name"));
        assertEquals("Abcdef12345!Abcdef12345!", row.getString("password"));
        assertEquals("me@example.com", row.getString("observation"));
        assertEquals("family plan", row.getString("description"));
        assertEquals(true, row.isNull("type"));
        assertEquals("ok", prefs().getString("checkAlerts", null));
    }

    /** A generated password goes into its own entry only: back from the generator leaves the next one empty. */
    @Test
    public void aGeneratedPasswordIsNotOfferedForTheNextEntry() throws Exception {
        keyFile();
        add add = start(add.class);
        type(add, R.id.name, "Netflix");
        click(add, "Generate");
        generate generate = follow(add, generate.class);
        click(generate, "Use");
        add = follow(generate, add.class);
        assertEquals(text(generate, R.id.password), text(add, R.id.password));
        click(add, "Save");
        // Answering with the add button keeps the form open for another entry; Generate followed
        // by back must then leave that entry's password empty.
        answer(add.getString(R.string.add));
        click(add, "Generate");
        generate = follow(add, generate.class);
        generate.onBackPressed();
        assertEquals("", text(follow(generate, add.class), R.id.password));
    }

    @Test
    public void emptyFieldsSaveNothing() throws Exception {
        keyFile();
        add add = start(add.class);
        // Each form is saved with a required field missing: add first with nothing and then with
        // no password, addnote with no observation, addpix with no name. None may write a row, and
        // add must start no activity.
        click(add, "Save");
        type(add, R.id.name, "Netflix");
        click(add, "Save");
        addnote addnote = start(addnote.class);
        type(addnote, R.id.name, "Netflix");
        click(addnote, "Save");
        addpix addpix = start(addpix.class);
        type(addpix, R.id.password, "key");
        click(addpix, "Save");
        assertEquals(0, rows().length());
        assertNull(next(add));
    }

    @Test
    public void addNoteAndPixKeyWithAContactsName() throws Exception {
        keyFile();
        addnote addnote = start(addnote.class);
        type(addnote, R.id.name, "Wifi");
        type(addnote, R.id.observation, "router code 1234");
        click(addnote, "Save");
        answer(addnote.getString(R.string.add));
        assertNull(next(addnote));

        // Registering Contacts under ContactsContract.AUTHORITY makes the contact URI returned
        // below resolve to its single row.
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(Contacts.class).create(info);
        ActivityController<addpix> controller = Robolectric.buildActivity(addpix.class).setup();
        addpix addpix = controller.get();
        // "WIFI" clashes with the note "Wifi" just saved, so the duplicate check spans entry types
        // and ignores case.
        type(addpix, R.id.name, "WIFI");
        assertEquals(View.VISIBLE, addpix.errorLabel.getVisibility());
        click(addpix, "Pick a contact");
        Intent pick = shadowOf(addpix).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, next(addpix).getAction());
        // Pausing and stopping before the result arrives, then restarting, mirrors leaving for the
        // system picker and coming back; the form must not send the user to login.
        controller.pause().stop();
        shadowOf(addpix).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
        controller.restart().resume();
        assertNull("the picker's pause doesn't re-lock", next(addpix));
        assertEquals("Maria Silva", text(addpix, R.id.name));
        type(addpix, R.id.password, "+5511999990000");
        type(addpix, R.id.observation, "phone");
        click(addpix, "Save");

        JSONArray rows = rows();
        assertEquals("Wifi", rows.getJSONObject(0).getString("name"));
        assertEquals("router code 1234", rows.getJSONObject(0).getString("password"));
        assertEquals("note", rows.getJSONObject(0).getString("type"));
        assertEquals("Maria Silva", rows.getJSONObject(1).getString("name"));
        assertEquals("+5511999990000", rows.getJSONObject(1).getString("password"));
        assertEquals("phone", rows.getJSONObject(1).getString("observation"));
        assertEquals("pix", rows.getJSONObject(1).getString("type"));
        // Two adds starting from a count of 0 leave review at 2.
        assertEquals(2, prefs().getInt("review", 0));
    }

    @Test
    public void fiveEntriesOpenTheCloudPaywallInsteadOfSaving() throws Exception {
        keyFile();
        // Five saved entries reach the free limit, so the next save is refused.
        for (int i = 0; i < 5; i++) {
            new DatabaseHelper(app).insertPassword(app.encrypt("entry " + i), app.encrypt("x"), null, null, null);
        }
        add add = start(add.class);
        type(add, R.id.name, "Netflix");
        type(add, R.id.password, "abc");
        click(add, "Save");
        follow(add, cloud.class);
        assertEquals("add", app.config.getString("cloudtheme"));

        addpix addpix = start(addpix.class);
        type(addpix, R.id.name, "Rent");
        type(addpix, R.id.password, "key");
        click(addpix, "Save");
        assertEquals(cloud.class.getName(), next(addpix).getComponent().getClassName());
        // Neither form saved anything, so the count stays at 5.
        assertEquals(5, rows().length());
    }

    /** The review's own screen pauses the form and gives it back: no login, the flow ends on list. */
    static void reviewed(ActivityController<? extends Activity> controller) {
        // A pause followed by resume stands in for the review's own screen covering the form and
        // then returning.
        controller.pause().resume();
        // The move to list may be posted, so the helper waits until an activity start is queued.
        waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        follow(controller.get(), list.class);
        assertNull("no login", next(controller.get()));
    }

    @Test
    public void theThirdAddAsksForAReviewAndEndsOnList() throws Exception {
        keyFile();
        // Preset to 2 so that this save is the third and asks for a review; it is reset before
        // each form so all three are checked alike.
        prefs().edit().putInt("review", 2).commit();
        ActivityController<add> controller = Robolectric.buildActivity(add.class).setup();
        type(controller.get(), R.id.name, "Netflix");
        type(controller.get(), R.id.password, "abc");
        click(controller.get(), "Save");
        reviewed(controller);

        prefs().edit().putInt("review", 2).commit();
        ActivityController<addnote> note = Robolectric.buildActivity(addnote.class).setup();
        type(note.get(), R.id.name, "Wifi");
        type(note.get(), R.id.observation, "router code 1234");
        click(note.get(), "Save");
        reviewed(note);

        prefs().edit().putInt("review", 2).commit();
        ActivityController<addpix> pix = Robolectric.buildActivity(addpix.class).setup();
        type(pix.get(), R.id.name, "Rent");
        type(pix.get(), R.id.password, "key");
        click(pix.get(), "Save");
        reviewed(pix);
        // All three entries are saved even though each save triggered the review.
        assertEquals(3, rows().length());
    }

    /** The contacts provider: one contact. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the URI, projection and selection, and returns the single contact with _ID
            // 1, which is the id the picked content URI names.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            cursor.addRow(new Object[]{1, "Maria Silva"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
