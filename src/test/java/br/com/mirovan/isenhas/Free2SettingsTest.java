/*
 * Exercises the settings list for a user without premium: row finds a list entry by its visible
 * label and clicks it, and the tests check which activity or outside intent each row starts.
 * rowsOpenTheirScreens walks a table of label and activity pairs, then the mail, WhatsApp and
 * feedback rows, then the back navigation of the plain pages. biometryOffGoesThroughTheMasterKey
 * follows the biometry switch through the master-key confirmation and back, checking the stored
 * "biometry" preference at each step.
 */
package br.com.mirovan.isenhas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Switch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.mirovan.isenhas.cloud.business.cloud_business_email;
import br.com.mirovan.isenhas.premium.premium_account;
import br.com.mirovan.isenhas.premium.premium_import;
import br.com.mirovan.isenhas.premium.premium_smartpaths;

/** The settings rows and the plain screens they open (free user). */
public class Free2SettingsTest extends AppTestCase {

    /** Taps the settings row that shows this label. */
    static void row(settings screen, int label) throws Exception {
        // Matching the adapter item's "name" against the localized string keeps the lookup
        // independent of row order; if nothing matches, the AssertionError names the missing
        // label.
        ListView listView = screen.findViewById(R.id.list);
        String text = screen.getString(label);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (((JSONObject) listView.getAdapter().getItem(i)).getString("name").equals(text)) {
                // getView builds the row's view so performItemClick can hand the click listener a
                // real view, position and id.
                listView.performItemClick(listView.getAdapter().getView(i, null, listView), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Every row opens its screen; the plain pages go back to settings; the contact rows open mail and web. */
    @Test
    public void rowsOpenTheirScreens() throws Exception {
        settings screen = start(settings.class);
        // Each pair is a row label and the activity class its click must start; the label string
        // doubles as the assertion message, so a failure names the row.
        Object[][] rows = {
                {R.string.change_key, change_master_key.class}, {R.string.account, premium_account.class},
                {R.string.autofill, autofill_tutorial.class}, {R.string.smartfolders, premium_smartpaths.class},
                {R.string.biometry, biometry.class}, {R.string.theft_protection, theft_protection.class},
                {R.string.importpasswords, premium_import.class}, {R.string.export_passwords, export_passwords.class},
                {R.string.terms, terms.class}, {R.string.privacy, privacy.class},
                {R.string.aboutus_menu, aboutus.class}, {R.string.signin_business, cloud_business_email.class}};
        for (Object[] r : rows) {
            row(screen, (Integer) r[0]);
            Intent intent = next(screen);
            assertEquals(screen.getString((Integer) r[0]), ((Class<?>) r[1]).getName(), intent.getComponent().getClassName());
        }

        row(screen, R.string.mailsupport);
        Intent mail = next(screen);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        row(screen, R.string.whatssupport);
        assertEquals("wa.me", next(screen).getData().getHost());
        row(screen, R.string.feedback);
        assertEquals(Intent.ACTION_VIEW, next(screen).getAction());

        // Checked before and after, so the test proves that opening the tutorial from its row is
        // what stores "ok".
        assertNotEquals("ok", prefs().getString("autofillAlert", ""));
        row(screen, R.string.autofill);
        Activity tutorial = follow(screen, autofill_tutorial.class);
        assertEquals("ok", prefs().getString("autofillAlert", ""));
        Activity termsPage = start(terms.class), privacyPage = start(privacy.class);
        // Terms and Privacy show a body of several sentences below their title
        for (Activity page : new Activity[]{termsPage, privacyPage}) {
            // Splitting on ". " into more than two pieces needs at least two sentence breaks in
            // the body.
            assertTrue(text(page, R.id.body).split("\\. ").length > 2);
        }
        // Back on each plain page must start settings explicitly rather than just finishing.
        for (Activity page : new Activity[]{tutorial, termsPage, privacyPage, start(aboutus.class)}) {
            page.onBackPressed();
            assertEquals(settings.class.getName(), next(page).getComponent().getClassName());
        }
    }

    /** Biometry on by default; off only after confirm_master_key checks the master key. */
    @Test
    public void biometryOffGoesThroughTheMasterKey() {
        createMasterKey("Vault#2024key");
        biometry screen = start(biometry.class);
        Switch enable = screen.findViewById(R.id.enable);
        assertTrue(enable.isChecked());
        assertEquals("yes", prefs().getString("biometry", ""));

        // Switching off only opens confirm_master_key; the preference stays "yes" until the key is
        // confirmed.
        enable.performClick();
        confirm_master_key confirm = follow(screen, confirm_master_key.class);
        assertEquals("yes", prefs().getString("biometry", ""));

        // A wrong key shows the login error and leaves biometry on.
        type(confirm, R.id.unique, "wrong key");
        click(confirm, "Next");
        assertEquals(confirm.getString(R.string.login_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("yes", prefs().getString("biometry", ""));

        type(confirm, R.id.unique, "Vault#2024key");
        click(confirm, "Next");
        assertEquals("no", prefs().getString("biometry", ""));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog and draining the main looper lets the queued return to biometry
        // start before follow looks for it.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        biometry again = follow(confirm, biometry.class);
        Switch off = again.findViewById(R.id.enable);
        assertFalse(off.isChecked());

        // Switching back on needs no confirmation: the click alone stores "yes".
        off.performClick();
        assertEquals("yes", prefs().getString("biometry", ""));
    }
}
