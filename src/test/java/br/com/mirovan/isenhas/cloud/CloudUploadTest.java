/*
 * Checks that cloud_sync sends the local entries to the test server under the user's server-held
 * passphrase and ends on cloud_success2. Entries are written locally with app.encrypt, then
 * fetched back from the server and opened with CloudApiServer.appDecrypt so the plaintexts can be
 * compared.
 */
package br.com.mirovan.isenhas.cloud;

import static br.com.mirovan.isenhas.cloud.CloudPaywallTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.mirovan.isenhas.AppTestCase;

import database.DatabaseHelper;

import functions.CloudApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Job 11, upload: cloud_sync sends each local entry (appCreateItems) and then opens cloud_success2. */
public class CloudUploadTest extends AppTestCase {

    @Test
    public void eachLocalEntryGoesUpEncryptedWithTheUsersPassphrase() throws Exception {
        keyFile();
        String token = cloudUser("up@example.com", false);
        // An empty vault has nothing to send: straight to cloud_success2.
        await(start(cloud_sync.class), cloud_success2.class);

        DatabaseHelper db = new DatabaseHelper(app);
        db.insertPassword(app.encrypt("mail"), app.encrypt("pw-1"), app.encrypt("old phone"), null, app.encrypt(""));
        // The second entry is typed pix; the first has a null type, which the server keeps as JSON
        // null.
        db.insertPassword(app.encrypt("my pix"), app.encrypt("+5511999990000"), app.encrypt(""), "pix", null);
        db.close();
        await(start(cloud_sync.class), cloud_success2.class);

        String passphrase = server.passphrase("up@example.com");
        // After the sync, the app holds the same passphrase as the server.
        assertEquals(passphrase, app.passphrase);
        JSONArray items = post("appGetItems", token, "{}").getJSONArray("items");
        // Exactly the two rows, in insertion order, so the earlier empty sync sent nothing.
        assertEquals(2, items.length());
        JSONObject mail = items.getJSONObject(0), pix = items.getJSONObject(1);
        assertEquals("mail", CloudApiServer.appDecrypt(mail.getString("name"), passphrase));
        assertEquals("pw-1", CloudApiServer.appDecrypt(mail.getString("password"), passphrase));
        assertEquals("old phone", CloudApiServer.appDecrypt(mail.getString("observation"), passphrase));
        assertTrue(mail.isNull("type"));
        // For the pix entry, the phone-like value is sent as its password field.
        assertEquals("+5511999990000", CloudApiServer.appDecrypt(pix.getString("password"), passphrase));
        assertEquals("pix", pix.getString("type"));
    }
}
