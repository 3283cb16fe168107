/*
 * Checks the screens that show a stored entry, one test per type: password, note and pix. Each
 * test inserts one encrypted entry and opens it by tapping the list. It then compares the
 * decrypted fields, copies, edits, confirms dialogs and finally deletes, reading the database back
 * after each change. Helpers answer the latest dialog, read the clipboard and decode the QR image
 * a screen shows, so the value inside the code is compared as text.
 */
package br.com.mirovan.isenhas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import database.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 5: view, show the old value, copy, edit, delete each type; QR codes of a Pix key and a password. */
public class FreeViewTest extends AppTestCase {

    JSONObject row(int id) throws Exception {
        // Reads every stored row as JSON and returns the one with this id, or null once it has
        // been deleted.
        JSONArray rows = application.cursorToJson(new DatabaseHelper(app).getPasswords());
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getInt("id") == id) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** Opens the entry at this position of the list, as a tap does. */
    <T extends Activity> T open(int position, Class<T> screen) {
        list list = start(list.class);
        shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(position);
        return follow(list, screen);
    }

    /**
     * Clicks a button of the most recent dialog, failing if none is open, then idles so work the
     * click posts runs before the next check.
     */
    static void answer(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String clipboard() {
        // Text of the first item of the primary clip, where the Copy buttons are expected to put
        // the value.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    static String qr(Activity screen) throws Exception {
        // The QR image is taken from the ImageView with id copy, and its drawable must be a
        // BitmapDrawable or the cast fails.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.copy)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // Luminance is inverted before binarizing, so the reader only finds a code drawn light on
        // dark.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source.invert()))).getText();
    }

    @Test
    public void passwordShowsCopiesEditsKeepsTheOldOneAndDeletes() throws Exception {
        keyFile();
        // Arguments go name, password, observation, type and the value shown as the note; the null
        // type opens it on result.
        new DatabaseHelper(app).insertPassword(app.encrypt("Netflix"), app.encrypt("first-Pass1"), app.encrypt("me@example.com"), null, app.encrypt("family plan"));
        result result = open(0, result.class);
        assertEquals("Netflix", text(result, R.id.name));
        assertEquals("first-Pass1", text(result, R.id.password));
        assertEquals("me@example.com", text(result, R.id.observation));
        assertEquals("family plan", text(result, R.id.note));
        // There is no old value yet, so the control that shows one is hidden.
        assertEquals(View.GONE, result.old.getVisibility());
        click(result, "Copy");
        assertEquals("first-Pass1", clipboard());
        click(result, "QR code");
        assertEquals("first-Pass1", qr(follow(result, qrcode.class)));

        click(result, "Edit");
        edit edit = follow(result, edit.class);
        assertEquals("first-Pass1", text(edit, R.id.password));
        type(edit, R.id.password, "second-Pass2");
        // Save asks for confirmation, and the positive answer stores the change and returns to the
        // list.
        click(edit, "Save");
        answer(AlertDialog.BUTTON_POSITIVE);
        follow(edit, list.class);
        // Row 1 is the only entry inserted in this test.
        JSONObject stored = row(1);
        assertEquals("second-Pass2", app.decrypt(stored.getString("password")));
        // The previous password moves into the old column while the new one replaces it.
        assertEquals("first-Pass1", app.decrypt(stored.getString("old")));

        result = open(0, result.class);
        assertEquals(View.VISIBLE, result.old.getVisibility());
        // Old and Current swap the displayed password between the two stored values.
        click(result, "Old");
        assertEquals("first-Pass1", text(result, R.id.password));
        click(result, "Current");
        assertEquals("second-Pass2", text(result, R.id.password));

        click(result, "Delete");
        // A negative answer to Delete must leave the row in place.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(row(1));
        click(result, "Delete");
        answer(AlertDialog.BUTTON_POSITIVE);
        follow(result, list.class);
        assertNull(row(1));
    }

    @Test
    public void noteShowsCopiesEditsAndDeletes() throws Exception {
        keyFile();
        new DatabaseHelper(app).insertPassword(app.encrypt("Wifi"), app.encrypt("router code 1234"), null, "note", null);
        resultnote note = open(0, resultnote.class);
        assertEquals("Wifi", text(note, R.id.name));
        assertEquals("router code 1234", text(note, R.id.password));
        click(note, "Copy");
        assertEquals("router code 1234", clipboard());

        click(note, "Edit");
        editnote edit = follow(note, editnote.class);
        // The note body is edited in the observation field but stored back in the password column,
        // and the type stays note.
        assertEquals("router code 1234", text(edit, R.id.observation));
        type(edit, R.id.observation, "router code 5678");
        click(edit, "Save");
        answer(AlertDialog.BUTTON_POSITIVE);
        follow(edit, list.class);
        assertEquals("router code 5678", app.decrypt(row(1).getString("password")));
        assertEquals("note", row(1).getString("type"));

        note = open(0, resultnote.class);
        click(note, "Delete");
        answer(AlertDialog.BUTTON_POSITIVE);
        follow(note, list.class);
        assertNull(row(1));
    }

    @Test
    public void pixKeyShowsItsQrCodeEditsAndDeletes() throws Exception {
        keyFile();
        new DatabaseHelper(app).insertPassword(app.encrypt("Rent"), app.encrypt("rent@example.com"), app.encrypt("landlord"), "pix", null);
        resultpix pix = open(0, resultpix.class);
        assertEquals("Rent", text(pix, R.id.name));
        assertEquals("rent@example.com", text(pix, R.id.password));
        assertEquals("landlord", text(pix, R.id.observation));
        click(pix, "Copy");
        assertEquals("rent@example.com", clipboard());
        click(pix, "QR code");
        assertEquals("rent@example.com", qr(follow(pix, qrcodepix.class)));

        click(pix, "Edit");
        editpix edit = follow(pix, editpix.class);
        type(edit, R.id.password, "+5511999990000");
        click(edit, "Save");
        answer(AlertDialog.BUTTON_POSITIVE);
        follow(edit, list.class);
        JSONObject stored = row(1);
        assertEquals("+5511999990000", app.decrypt(stored.getString("password")));
        // Editing the pix key also keeps its former value in old and leaves the observation
        // unchanged.
        assertEquals("rent@example.com", app.decrypt(stored.getString("old")));
        assertEquals("landlord", app.decrypt(stored.getString("observation")));

        pix = open(0, resultpix.class);
        click(pix, "Old");
        assertEquals("rent@example.com", text(pix, R.id.password));
        click(pix, "Delete");
        answer(AlertDialog.BUTTON_POSITIVE);
        follow(pix, list.class);
        assertNull(row(1));
    }
}
