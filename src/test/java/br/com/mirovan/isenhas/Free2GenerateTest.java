package br.com.mirovan.isenhas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The generator (generate), reached from add's and edit's "Random" as the app routes it. */
public class Free2GenerateTest extends AppTestCase {

    /** add → generate: options and length give a password of that length and those classes; use → add. */
    @Test
    public void generatesFromOptionsAndLengthAndUseFillsAdd() {
        keyFile();
        add add = start(add.class);
        type(add, R.id.name, "gmail");
        click(add, "Generate");
        generate generate = follow(add, generate.class);

        String first = text(generate, R.id.password);
        assertEquals(10, first.length());
        assertTrue(first, first.matches(".*[A-Z].*") && first.matches(".*[a-z].*")
                && first.matches(".*[0-9].*") && first.matches(".*[^A-Za-z0-9].*"));

        generate.findViewById(R.id.special).performClick();
        generate.findViewById(R.id.capital).performClick();
        generate.lengthBar.setProgress(24);
        String password = text(generate, R.id.password);
        assertEquals("24", text(generate, R.id.lengthPassValue));
        assertEquals(24, password.length());
        assertTrue(password, password.matches("[a-z0-9]+") && password.matches(".*[a-z].*")
                && password.matches(".*[0-9].*"));

        click(generate, "Use");
        add back = follow(generate, add.class);
        assertEquals(password, text(back, R.id.password));
        assertEquals("gmail", text(back, R.id.name));
    }

    /** alerts → edit → generate: with an entry being edited, use returns to edit with the new password. */
    @Test
    public void useReturnsToTheEntryBeingEdited() {
        keyFile();
        new database.DatabaseHelper(app).insertPassword(app.encrypt("netflix"), app.encrypt("abc"), app.encrypt(""), null, app.encrypt(""));
        alerts alerts = Free2AlertsTest.openAlerts();
        Free2AlertsTest.tap(alerts, 0);
        edit edit = follow(alerts, edit.class);
        click(edit, "Generate");
        generate generate = follow(edit, generate.class);
        String password = text(generate, R.id.password);

        click(generate, "Use");
        edit back = follow(generate, edit.class);
        assertEquals("netflix", text(back, R.id.name));
        assertEquals(password, text(back, R.id.password));
    }
}
