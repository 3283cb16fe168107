/*
 * Tests the CSV export screen end to end against a documents provider, registered in the test,
 * whose tree root maps to a temporary folder. The static folder and readOnly fields steer that
 * provider; the @Before method resets them before every test, and the provider reads them on each
 * call. pick clicks Export, checks that a folder-tree picker was requested and answers it, and the
 * tests then read whatever file landed in the folder. One test checks the decrypted CSV content
 * and the success dialog. The other checks that a cancelled picker, and a folder that refuses the
 * file, both leave the form usable and write nothing.
 */
package br.com.mirovan.isenhas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;
import android.view.View;

import database.DatabaseHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Export to CSV (settings → export_passwords) into a folder picked through the document tree picker. */
public class Free2ExportTest extends AppTestCase {
    /**
     * Used both to register the provider and to build the tree URI that pick hands back, so the
     * two must stay equal or the app's writes reach no provider.
     */
    static final String AUTHORITY = "test.documents";
    /**
     * Static so the provider, which Robolectric creates rather than the test instance, can read
     * it; it is replaced by a fresh temporary directory before each test.
     */
    static File folder;
    /**
     * When true, createDocument refuses the file, which the second test uses to drive the export's
     * error path.
     */
    static boolean readOnly;

    /** The picker's side: a documents provider whose tree "root" is a plain folder. */
    public static class Folder extends DocumentsProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor queryRoots(String[] projection) { return null; }
        @Override public Cursor queryDocument(String documentId, String[] projection) { return null; }
        @Override public Cursor queryChildDocuments(String parentId, String[] projection, String sortOrder) { return null; }
        /**
         * Answering true lets any document id count as inside the picked tree, so the app can
         * create and open its file under the "root" tree URI.
         */
        @Override public boolean isChildDocument(String parentId, String documentId) { return true; }

        /**
         * Returns the requested display name as the document id, so openDocument later resolves it
         * to a file of that name inside folder; that is how the test can read isenhas_export.csv
         * directly.
         */
        @Override
        public String createDocument(String parentId, String mimeType, String displayName) throws FileNotFoundException {
            if (readOnly) {
                throw new FileNotFoundException("read-only folder");
            }
            return displayName;
        }

        @Override
        public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
            // parseMode turns the app's mode string into the flags ParcelFileDescriptor.open
            // expects, so the app writes straight into the real file.
            return ParcelFileDescriptor.open(new File(folder, documentId), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Before
    public void picker() throws Exception {
        folder = Files.createTempDirectory("picked").toFile();
        readOnly = false;
        // DocumentsProvider refuses to attach unless the provider is exported, grants URI
        // permissions, and guards both reading and writing with MANAGE_DOCUMENTS, so all four
        // fields are set before create.
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        ContentProviderController.of(new Folder()).create(info);
    }

    /** Clicks Export, checks the picker asked for, and answers it as the system does. */
    static void pick(export_passwords screen, int resultCode) {
        click(screen, "Export");
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        // The app starts a chooser, so the actual request is the intent wrapped in its
        // EXTRA_INTENT.
        Intent asked = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, asked.getAction());
        Intent picked = new Intent().setData(DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root"));
        // The result goes to the chooser intent that was actually started; a cancel carries no
        // data, as the system sends it.
        shadowOf(screen).receiveResult(chooser.intent, resultCode, resultCode == Activity.RESULT_OK ? picked : null);
    }

    /** The file holds a header and every entry (password, note, Pix key) decrypted, quoted where a value needs it. */
    @Test
    public void exportsEveryEntryDecrypted() throws Exception {
        keyFile();
        DatabaseHelper db = new DatabaseHelper(app);
        // Four entries cover an ordinary password, a note and a Pix key with null observation or
        // note, and a password whose fields need CSV quoting.
        db.insertPassword(app.encrypt("gmail"), app.encrypt("S3cret!pw"), app.encrypt("me@mail.example"), null, app.encrypt("work account"));
        db.insertPassword(app.encrypt("shopping"), app.encrypt("milk and eggs"), null, "note", null);
        db.insertPassword(app.encrypt("mom"), app.encrypt("+5511999990000"), app.encrypt("her bank"), "pix", null);
        db.insertPassword(app.encrypt("bank, main"), app.encrypt("pa\"ss"), app.encrypt(""), null, app.encrypt("pin 1234\ncard 5678"));

        export_passwords screen = start(export_passwords.class);
        pick(screen, Activity.RESULT_OK);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(screen.getString(R.string.success_export),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear).getVisibility());

        String csv = new String(Files.readAllBytes(new File(folder, "isenhas_export.csv").toPath()), StandardCharsets.UTF_8);
        String header = String.join(",", screen.getString(R.string.name), screen.getString(R.string.type),
                screen.getString(R.string.observation), screen.getString(R.string.value), screen.getString(R.string.note_note));
        // Traced expectations: a null observation or note comes out as a single space (shopping,
        // mom), while an encrypted empty string comes out empty (the bank observation). "bank,
        // main" is quoted for its comma, pa"ss becomes "pa""ss" with the quote doubled, and the
        // two-line note is quoted whole. Lines are joined by \n, with none after the last.
        assertEquals(String.join("\n", header,
                "gmail," + screen.getString(R.string.password) + ",me@mail.example,S3cret!pw,work account",
                "shopping," + screen.getString(R.string.note) + ", ,milk and eggs, ",
                "mom," + screen.getString(R.string.pix) + ",her bank,+5511999990000, ",
                "\"bank, main\"," + screen.getString(R.string.password) + ",,\"pa\"\"ss\",\"pin 1234\ncard 5678\""), csv);
    }

    /** A cancelled picker brings the form back; a folder that refuses the file gives an error, no file, and the form back. */
    @Test
    public void cancelledPickerAndRefusedFolder() throws Exception {
        keyFile();
        new DatabaseHelper(app).insertPassword(app.encrypt("gmail"), app.encrypt("S3cret!pw"), app.encrypt(""), null, app.encrypt(""));
        export_passwords screen = start(export_passwords.class);
        // A cancel should only restore the form: form visible, spinner hidden, and no dialog
        // shown.
        pick(screen, Activity.RESULT_CANCELED);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.spinner).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Same screen again, now with the provider refusing to create the file.
        readOnly = true;
        pick(screen, Activity.RESULT_OK);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ops", shadowOf(error).getTitle().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.spinner).getVisibility());
        // createDocument threw before any file was opened, so nothing may exist in the folder.
        assertFalse(new File(folder, "isenhas_export.csv").exists());
    }
}
