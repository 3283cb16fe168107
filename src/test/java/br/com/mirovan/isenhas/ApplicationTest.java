/*
 * Checks application-level helpers directly. These are encryption with the device key, which needs
 * the key file and round-trips, AesCipher decrypting a value whatever its IV, and the service
 * lookup that maps an entry name to a name, icon and category.
 */
package br.com.mirovan.isenhas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import app.callbacks.AesCipher;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.junit.Test;

/** The application's rules that no screen test reaches on its own. */
public class ApplicationTest extends AppTestCase {

    @Test
    public void encryptNeedsTheKeyFileAndRoundTrips() {
        // Before welcome writes x.txt, encrypt returns null instead of throwing.
        assertNull("no key file yet", app.encrypt("secret"));
        keyFile();
        String hex = app.encrypt("Señha 123");
        // 32 hex characters are 16 bytes. Decrypting them gives back the accented text, and
        // decrypting an empty string gives null.
        assertEquals(32, hex.length());
        assertEquals("Señha 123", app.decrypt(hex));
        assertNull(app.decrypt(""));
    }

    /** AesCipher drops the 16 garbled bytes of a value whose IV was not hex (any AES/CBC encryptor's), on every try. */
    @Test
    public void aesCipherReadsBackAValueWhateverItsIv() throws Exception {
        // The plaintext gets a random hex prefix and is encrypted with a non-hex IV, so decrypt
        // has to discard the first 16 bytes however they come out. Twenty tries cover many
        // different prefixes.
        String value = Base64.encodeToString(new AesCipher().process(AesCipher.randomHex() + "Señha 123",
                AesCipher.sha256("pass"), Cipher.ENCRYPT_MODE, "çççççççç"), Base64.DEFAULT);
        for (int i = 0; i < 20; i++) {
            assertEquals("Señha 123", new AesCipher().decrypt(value, "pass"));
        }
    }

    @Test
    public void serviceInfoMatchesLabelsAccentsAndFallsBackToTheDefault() throws Exception {
        // Matching ignores case and finds a known name inside longer text, and accented input
        // matches its unaccented entry. An empty name falls back to the default icon and the
        // "other" category, with no name key.
        JSONObject netflix = application.getServiceInfo("My NETFLIX account");
        assertEquals("netflix", netflix.getString("name"));
        assertEquals(R.drawable.netflix, netflix.getInt("image"));
        JSONObject bank = application.getServiceInfo("Itaú");
        assertEquals("itau", bank.getString("name"));
        assertEquals("bank", bank.getString("category"));
        assertEquals("carteira de trabalho", application.getServiceInfo("Carteira de Trabalho").getString("name"));
        JSONObject other = application.getServiceInfo("");
        assertEquals(R.drawable.lock2, other.getInt("image"));
        assertEquals("other", other.getString("category"));
        assertFalse(other.has("name"));
    }
}
