/*
 * Drives the alerts screen end to end. Tests store encrypted entries straight in the vault, as the
 * add screens would, open list, click the alert badge's action view and follow the intent to
 * alerts. They then read each row's name and label from the adapter, checking which entries are
 * listed and in what order. They also check that a tap opens edit on the tapped entry and that a
 * search query narrows the rows.
 */
package br.com.mirovan.isenhas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The alerts screen (weak and reused passwords), opened from list's alert badge. */
public class Free2AlertsTest extends AppTestCase {

    /**
     * A long password with upper and lower case, digits and symbols; the screen leaves it out
     * unless it is reused.
     */
    static final String STRONG = "Xk9!mQ2#vL7$pR4&";

    /** Stores an entry as add (or addnote, for type "note") does. */
    void entry(String name, String password, String type) {
        DatabaseHelper db = new DatabaseHelper(app);
        if (type == null) {
            // Password entries get an encrypted empty observation and description, while typed
            // entries leave both null.
            db.insertPassword(app.encrypt(name), app.encrypt(password), app.encrypt(""), null, app.encrypt(""));
        } else {
            db.insertPassword(app.encrypt(name), app.encrypt(password), null, type, null);
        }
    }

    /** list → alert badge → alerts. */
    static alerts openAlerts() {
        list list = start(list.class);
        // Idling lets list build its menu before alertItem is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("list's menu", list.alertItem);
        list.alertItem.getActionView().performClick();
        return follow(list, alerts.class);
    }

    /** Each shown row as "name: label". */
    static List<String> rows(alerts screen) {
        ListView listView = screen.findViewById(R.id.list);
        ListAdapter adapter = listView.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // With no recycled view passed, getView builds a fresh row for each position.
            View row = adapter.getView(i, null, listView);
            rows.add(((TextView) row.findViewById(R.id.text)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.item_counter)).getText());
        }
        return rows;
    }

    static void tap(alerts screen, int position) {
        ListView listView = screen.findViewById(R.id.list);
        // The position also serves as the id; the screen's item click handler then starts edit for
        // that row.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
    }

    /** Weak and medium passwords are listed, weakest first; strong ones, banks and notes are not; a tap edits. */
    @Test
    public void listsWeakAndMediumEntriesAndOpensTheTappedOne() {
        keyFile();
        // The first test asserts that "abc" is weak, "Abcdef12" is medium and STRONG is not
        // listed. The "123" entry is left out because its name is a bank, and the note is left out
        // because of its type.
        entry("spotify", "Abcdef12", null);
        entry("gmail", STRONG, null);
        entry("netflix", "abc", null);
        entry("itau", "123", null);
        entry("shopping", "qwerty", "note");

        alerts screen = openAlerts();
        List<String> expected = new ArrayList<>();
        expected.add("netflix: Weak");
        expected.add("spotify: Medium");
        assertEquals(expected, rows(screen));

        // Row 1 is the medium entry, listed after the weak one.
        tap(screen, 1);
        edit edit = follow(screen, edit.class);
        assertEquals("spotify", text(edit, R.id.name));
        assertEquals("Abcdef12", text(edit, R.id.password));
    }

    /** Reuse is found across entries and outranks strength; a bank entry shows only when reused. */
    @Test
    public void reusedPasswordsAreFlaggedAndSortedFirst() {
        keyFile();
        // Two passwords are each shared by two entries. The shared password makes the bank entry
        // appear even though it has a bank name.
        entry("bradesco", "Abcdef12", null);
        entry("spotify", "Abcdef12", null);
        entry("gmail", STRONG, null);
        entry("facebook", "abc", null);
        entry("tinder", "abc", null);

        alerts screen = openAlerts();
        List<String> rows = rows(screen);
        assertEquals(4, rows.size());
        // The two weak and reused rows rank equally, so their order is not fixed and they are
        // compared as a set.
        assertEquals(java.util.Set.of("facebook: Weak and reused", "tinder: Weak and reused"),
                new java.util.HashSet<>(rows.subList(0, 2)));
        assertEquals("spotify: Medium and reused", rows.get(2));
        // Reuse alone ranks below medium and reused, because the password is not weak.
        assertEquals("bradesco: Reused", rows.get(3));

        tap(screen, 3);
        assertEquals("bradesco", text(follow(screen, edit.class), R.id.name));

        // Setting the query without submitting it filters the rows to names that match the text.
        screen.searchView.setQuery("spot", false);
        assertEquals(java.util.List.of("spotify: Medium and reused"), rows(screen));
    }
}
