/*
 * Drives the first run through its screens and checks what each step leaves behind. These are the
 * key file written when welcome shows, the encrypted master key saved only when both entries match
 * and are non-empty, and the strength label for a range of keys. Each test types into fields,
 * clicks buttons by label and follows the screen the activity started, so steps run in the order
 * the screens appear.
 */
package br.com.mirovan.isenhas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1: lauchscreen → welcome (key file) → change_master_key → success → list; "not now". */
public class FreeFirstRunTest extends AppTestCase {

    @Test
    public void firstRunStoresTheMasterKeyAndEndsOnList() {
        lauchscreen launch = start(lauchscreen.class);
        assertTrue("gone, so back on welcome doesn't resume it into welcome again", launch.isFinishing());
        welcome welcome = follow(launch, welcome.class);
        assertTrue("welcome writes the key file", new File(app.getFilesDir(), "x.txt").exists());
        click(welcome, "Next");
        change_master_key change = follow(welcome, change_master_key.class);
        type(change, R.id.unique, "Key-2024!x");
        type(change, R.id.confirm, "Key-2024!x");
        click(change, "Next");
        // The stored value must equal app.encrypt of the typed key, so encrypting the same input
        // has to give the same output.
        assertEquals(app.encrypt("Key-2024!x"), prefs().getString("masterKey", null));
        success success = follow(change, success.class);
        click(success, "Next");
        follow(success, list.class);
    }

    @Test
    public void unequalOrEmptyKeysStoreNothing() {
        keyFile();
        change_master_key change = start(change_master_key.class);
        // Three failing pairs: two different keys, both empty, and a filled key with an empty
        // confirmation.
        for (String[] keys : new String[][]{{"Key-2024!x", "Key-2024!y"}, {"", ""}, {"Key-2024!x", ""}}) {
            // Reset so the dialog checked below belongs to this pair and not to the previous one.
            ShadowAlertDialog.reset();
            type(change, R.id.unique, keys[0]);
            type(change, R.id.confirm, keys[1]);
            click(change, "Next");
            assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(Color.rgb(234, 27, 74), ((TextView) change.findViewById(R.id.confirmLabel)).getCurrentTextColor());
            assertFalse(prefs().contains("masterKey"));
            assertNull(next(change));
        }
    }

    @Test
    public void strengthLabelAndNotNow() {
        keyFile();
        change_master_key change = start(change_master_key.class);
        // Each pair is a typed key and its expected label, from four characters up to sixteen with
        // a symbol and a digit; the key doubles as the failure message.
        for (String[] level : new String[][]{{"Ab1!", "Weak"}, {"Abcdefghij", "Medium"}, {"Abcdefgh!1", "Strong"}, {"Abcdefghijklmn!1", "Very strong"}}) {
            type(change, R.id.unique, level[0]);
            assertEquals(level[0], level[1], text(change, R.id.strengthLabel));
        }
        click(change, "Not now");
        follow(change, list.class);
        assertFalse(prefs().contains("masterKey"));
    }
}
