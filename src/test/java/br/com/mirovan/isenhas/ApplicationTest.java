package br.com.mirovan.isenhas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import androidx.security.crypto.EncryptedFile;
import androidx.security.crypto.MasterKey;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import strength.PasswordStrength;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    application app;

    @Before
    public void setUp() {
        keystore.AndroidKeyStore.install();
        app = (application) RuntimeEnvironment.getApplication();
    }

    /** Writes x.txt as welcome does: a random AES key and IV in an EncryptedFile. */
    void writeKeyFile() throws Exception {
        MasterKey mk = new MasterKey.Builder(app).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build();
        EncryptedFile ef = new EncryptedFile.Builder(app, new File(app.getFilesDir(), "x.txt"), mk,
                EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB).build();
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        keyGen.init(256);
        SecretKey key = keyGen.generateKey();
        byte[] iv = new byte[16];
        new java.security.SecureRandom().nextBytes(iv);
        JSONObject data = new JSONObject();
        data.put("key", Base64.encodeToString(key.getEncoded(), Base64.DEFAULT));
        data.put("iv", Base64.encodeToString(iv, Base64.DEFAULT));
        try (FileOutputStream out = ef.openFileOutput()) {
            out.write(data.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void encryptDecryptRoundTripThroughKeyFile() throws Exception {
        assertNull("no key file yet", app.encrypt("secret"));
        writeKeyFile();
        String hex = app.encrypt("Señha 123");
        assertNotEquals("Señha 123", hex);
        assertEquals(32, hex.length());
        assertEquals("Señha 123", app.decrypt(hex));
        assertNull(app.decrypt(""));
    }

    @Test
    public void passwordStrengthLevels() {
        assertEquals(PasswordStrength.WEAK, application.passwordStrength(""));
        assertEquals(PasswordStrength.WEAK, application.passwordStrength("abc123"));
        assertEquals(PasswordStrength.MEDIUM, application.passwordStrength("abcdef1234"));
        assertEquals(PasswordStrength.STRONG, application.passwordStrength("Abcdef12345!"));
        assertEquals(PasswordStrength.VERY_STRONG, application.passwordStrength("Abcdef12345!Abcdef12345!"));
        assertEquals("Medium", PasswordStrength.MEDIUM.getLabel(app));
    }
}
