package br.com.mirovan.isenhas;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The messaging service keeps the token that messaging hands it. */
public class Free2MessagingTest extends AppTestCase {

    /** A new token (the NEW_TOKEN start) is stored in prefs "_" under "fb", replacing the old one. */
    @Test
    public void newTokenIsStored() {
        for (String token : new String[]{"token-1", "token-2"}) {
            Intent intent = new Intent(app, isenhasFirebaseMessagingService.class)
                    .setAction(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token);
            Robolectric.buildService(isenhasFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        }
        assertEquals("token-2", app.getSharedPreferences("_", Context.MODE_PRIVATE).getString("fb", null));
    }
}
