/*
 * Fills the database the way the add screens would, then checks what the list activity makes of
 * it. It covers decrypted names and observations, an icon per entry type, a trailing footer row,
 * search that ignores case, and the result screen each type opens. It also checks the two badges
 * driven by stored passwords and preference flags, and the add menu. Rows are read by asking the
 * adapter for a fresh view, so assertions see what it renders at that moment.
 */
package br.com.mirovan.isenhas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import database.DatabaseHelper;

import org.junit.Test;

/** Job 3: the list shows the decrypted entries with their icons, searches, opens them, badges. */
public class FreeListTest extends AppTestCase {

    /** Stores an entry as the add screens do: every value through application.encrypt. */
    void store(String name, String password, String observation, String type) {
        // The type goes in unencrypted, a null observation stays null, and the last argument is
        // left null.
        new DatabaseHelper(app).insertPassword(app.encrypt(name), app.encrypt(password),
                observation == null ? null : app.encrypt(observation), type, null);
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static int icon(View row) {
        // Returns the drawable resource id the row's icon was created from, so it can be compared
        // with R.drawable constants.
        return shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsEntriesWithIconsSearchesAndOpensEachType() {
        keyFile();
        store("Gmail", "abc", null, null);
        store("Shopping list", "milk", null, "note");
        store("Rent", "rent@example.com", "landlord", "pix");
        list list = start(list.class);
        ListView rows = list.findViewById(R.id.list);

        // Three entries give four rows: the last is the footer, whose text starts with the entry
        // count.
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("Gmail", ((TextView) row(rows, 0).findViewById(R.id.text)).getText().toString());
        assertEquals(R.drawable.gmail, icon(row(rows, 0)));
        assertEquals(R.drawable.note, icon(row(rows, 1)));
        assertEquals("landlord", ((TextView) row(rows, 2).findViewById(R.id.observation)).getText().toString());
        assertEquals(R.drawable.pix, icon(row(rows, 2)));
        assertEquals("3 " + list.getString(R.string.list_limit), ((TextView) row(rows, 3).findViewById(R.id.footer)).getText().toString());

        // Taps in row order: the untyped entry opens result, the note resultnote, the pix entry
        // resultpix.
        shadowOf(rows).performItemClick(0);
        follow(list, result.class);
        shadowOf(rows).performItemClick(1);
        follow(list, resultnote.class);
        shadowOf(rows).performItemClick(2);
        follow(list, resultpix.class);

        list.searchView.setQuery("REN", false);
        // The query differs in case from the stored name, so matching ignores case; 2 is that one
        // entry plus the footer row.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("landlord", ((TextView) row(rows, 0).findViewById(R.id.observation)).getText().toString());
        shadowOf(rows).performItemClick(0);
        assertEquals(resultpix.class.getName(), next(list).getComponent().getClassName());
        // The tapped entry reaches the next screen through app.config, which holds it under the
        // password key.
        assertEquals("landlord", app.config.optJSONObject("password").optString("observation"));
    }

    @Test
    public void badgesCountWeakOrReusedPasswordsAndUnseenSettings() {
        keyFile();
        store("Gmail", "abc", null, null);
        store("Itaú", "123", null, null);
        store("Netflix", "Tr0ub4dor&3-horse!", null, null);
        store("Spotify", "Tr0ub4dor&3-horse!", null, null);
        store("Shopping list", "milk", null, "note");
        prefs().edit().putString("checkAlerts", "ok").putString("autofillAlert", "ok").commit();
        list list = start(list.class);
        shadowOf(Looper.getMainLooper()).idle();
        // weak Gmail and the two reused ones; a bank's weak password and the note don't count
        assertEquals("3", list.alertCount.getText().toString());
        assertEquals(View.VISIBLE, list.alertCount.getVisibility());
        // Here autofillAlert is set but pathsAlert is not, so the settings count is 1.
        assertEquals("1", list.settingsCount.getText().toString());

        // Second start: with checkAlerts gone the alert badge hides despite the same weak and
        // reused passwords, and with pathsAlert now set the settings count reaches zero and hides
        // too.
        prefs().edit().remove("checkAlerts").putString("pathsAlert", "ok").commit();
        list = start(list.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.alertCount.getVisibility());
        assertEquals(View.GONE, list.settingsCount.getVisibility());
    }

    @Test
    public void addMenuOpensTheThreeAddScreens() {
        keyFile();
        list list = start(list.class);
        // With no entries the empty layout shows, and the add choices stay hidden until addButton
        // opens them.
        assertEquals(View.VISIBLE, list.emptyLayout.getVisibility());
        assertEquals(View.GONE, list.passwordButton.getVisibility());
        click(list, R.id.addButton);
        click(list, R.id.passwordButton);
        follow(list, add.class);
        click(list, R.id.noteButton);
        follow(list, addnote.class);
        click(list, R.id.pixButton);
        follow(list, addpix.class);
        // Tapping the shadow view closes the menu without starting any screen.
        click(list, R.id.shadow);
        assertEquals(View.GONE, list.passwordButton.getVisibility());
        assertNull(next(list));
    }
}
