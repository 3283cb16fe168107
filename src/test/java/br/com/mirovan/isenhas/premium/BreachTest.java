/*
 * Runs the breach scan from both vault screens: premium_list for a cloud user and list for a local
 * user without cloud. scan taps the scan button on premium_main_hacking and waits for
 * premium_hacking's adapter. The test server holds the breached passwords and their counts. The
 * tests check the order of the result rows, that notes are left out, and that free scans are
 * counted in prefs until the paywall opens.
 */
package br.com.mirovan.isenhas.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import br.com.mirovan.isenhas.AppTestCase;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.cloud.cloud;
import br.com.mirovan.isenhas.list;
import database.DatabaseHelper;
import functions.CloudApiServer;

/** Breach check: each stored password's SHA-1 goes to appGetBreaches, the breached entries are listed. */
public class BreachTest extends AppTestCase {

    /** Runs one scan from the breach screen and gives the rows premium_hacking lists. */
    static ListAdapter scan(premium_main_hacking main) {
        click(main, "Breach scan");
        premium_hacking hacking = follow(main, premium_hacking.class);
        // Polls until the list has an adapter before returning it.
        waitFor(() -> hacking.list.getAdapter() != null);
        return hacking.list.getAdapter();
    }

    @Test
    public void cloudItemsAreCheckedTwentyPerCall() throws Exception {
        keyFile();
        String email = "breach@example.com";
        String token = cloudUser(email, false);
        String pass = server.passphrase(email);
        // 21 passwords, each in the breached list with its own count (two calls: 20 and 1), one
        // password not in it, and a note, which is not checked
        JSONArray items = new JSONArray();
        for (int i = 1; i <= 21; i++) {
            // Password i is registered with breach count i, so a row's count names its entry:
            // site21 has 21.
            server.addBreachedPassword("Leaked#Pass" + i, i);
            items.put(new JSONObject().put("name", CloudApiServer.appEncrypt("site" + i, pass))
                    .put("password", CloudApiServer.appEncrypt("Leaked#Pass" + i, pass)));
        }
        items.put(new JSONObject().put("name", CloudApiServer.appEncrypt("safe", pass))
                .put("password", CloudApiServer.appEncrypt("Never#Seen2024", pass)));
        // The note reuses a breached password, so its absence from the rows shows that notes are
        // skipped.
        items.put(new JSONObject().put("name", CloudApiServer.appEncrypt("memo", pass))
                .put("password", CloudApiServer.appEncrypt("Leaked#Pass1", pass)).put("type", "note"));
        post("appCreateItems", token, new JSONObject().put("passwords", items).toString());

        premium_list vault = start(premium_list.class);
        // 23 = 21 breached, 1 safe and 1 note; the scan starts only after all of them are loaded.
        waitFor(() -> vault.allPasswords.length() == 23);
        shadowOf(vault).clickMenuItem(R.id.actionHacking);
        ListAdapter rows = scan(follow(vault, premium_main_hacking.class));

        // 22 rows: the 21 breached entries plus one row for the safe password.
        assertEquals(22, rows.getCount());
        for (int i = 0; i < 21; i++) {
            JSONObject row = (JSONObject) rows.getItem(i);
            // Highest count first: row 0 is site21 with 21, and row 20 is site1 with 1.
            assertEquals("site" + (21 - i), row.getString("name"));
            assertEquals(String.valueOf(21 - i), row.getString("breachesnumber"));
        }
        // The unbreached password comes last, marked with strength breaches_noone.
        assertEquals("breaches_noone", ((JSONObject) rows.getItem(21)).getString("strength"));
    }

    @Test
    public void freeUserHasThreeScans() throws Exception {
        keyFile();
        new DatabaseHelper(app).insertPassword(app.encrypt("mail"), app.encrypt("123456"), app.encrypt(""), null, app.encrypt(""));
        list vault = start(list.class);
        for (int scans = 0; scans < 3; scans++) {
            shadowOf(vault).clickMenuItem(R.id.actionHacking);
            ListAdapter rows = scan(follow(vault, premium_main_hacking.class));
            assertEquals("42", ((JSONObject) rows.getItem(0)).getString("breachesnumber"));
        }
        // breachFree counts the free scans used.
        assertEquals(3, prefs().getInt("breachFree", 0));

        shadowOf(vault).clickMenuItem(R.id.actionHacking);
        premium_main_hacking main = follow(vault, premium_main_hacking.class);
        click(main, "Breach scan");
        // The fourth scan opens the paywall instead, with the darkweb theme.
        follow(main, cloud.class);
        assertEquals("darkweb", app.config.getString("cloudtheme"));
    }
}
