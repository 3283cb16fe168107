package br.com.mirovan.isenhas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

/** The application's rules that no screen test reaches on its own. */
public class ApplicationTest extends AppTestCase {

    @Test
    public void encryptNeedsTheKeyFileAndRoundTrips() {
        assertNull("no key file yet", app.encrypt("secret"));
        keyFile();
        String hex = app.encrypt("Señha 123");
        assertEquals(32, hex.length());
        assertEquals("Señha 123", app.decrypt(hex));
        assertNull(app.decrypt(""));
    }

    @Test
    public void serviceInfoMatchesLabelsAccentsAndFallsBackToTheDefault() throws Exception {
        JSONObject netflix = application.getServiceInfo("My NETFLIX account");
        assertEquals("netflix", netflix.getString("name"));
        assertEquals(R.drawable.netflix, netflix.getInt("image"));
        JSONObject bank = application.getServiceInfo("Itaú");
        assertEquals("itau", bank.getString("name"));
        assertEquals("bank", bank.getString("category"));
        JSONObject other = application.getServiceInfo("");
        assertEquals(R.drawable.lock2, other.getInt("image"));
        assertEquals("other", other.getString("category"));
        assertFalse(other.has("name"));
    }
}
