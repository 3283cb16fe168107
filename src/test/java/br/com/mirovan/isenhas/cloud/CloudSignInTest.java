/*
 * Drives cloud sign-in under Robolectric against the test server. An e-mail screen, plain or
 * business, has a code sent and opens cloud_token, and the code typed there leads on to
 * cloud_sync. codeScreen and assertError are the shared steps; assertError resets the shadow
 * dialog, so each call waits for a newer dialog. The tests then check the session written to
 * prefs, read through app.decrypt where it is stored encrypted, and for the business path they
 * also check the account as the server reports it.
 */
package br.com.mirovan.isenhas.cloud;

import static br.com.mirovan.isenhas.cloud.CloudPaywallTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import br.com.mirovan.isenhas.AppTestCase;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.cloud.business.cloud_business_email;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 11, sign-in: cloud_email / cloud_business_email → the e-mailed code on cloud_token. */
public class CloudSignInTest extends AppTestCase {

    /** cloud_email sends the code and opens cloud_token for the address typed. */
    cloud_token codeScreen(String typed) {
        cloud_email email = start(cloud_email.class);
        type(email, R.id.email, typed);
        click(email, "Next");
        // Returns once cloud_token has started; the caller then reads the issued code from the
        // server.
        return await(email, cloud_token.class);
    }

    /** Waits for the error dialog that the reply shows and checks its message. */
    void assertError(int message) {
        // The dialog comes only with the server's reply, so this polls instead of checking once.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(message), org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Without this reset, the next assertError would match this same dialog at once.
        ShadowAlertDialog.reset();
    }

    @Test
    public void theEmailedCodeSignsInAndStoresTheSession() {
        keyFile();
        // The leading space and the capitals are typed on purpose: the screen is expected to trim
        // and lower-case the address.
        cloud_token token = codeScreen(" Ana@Example.com");
        assertEquals("ana@example.com", token.email);
        type(token, R.id.token, server.lastCode("ana@example.com"));
        click(token, "Next");
        await(token, cloud_sync.class);

        // The address and the token are stored encrypted, while subscriptionStatus is read as
        // plain text.
        assertEquals("ana@example.com", app.decrypt(prefs().getString("premiumEmail", null)));
        assertEquals(server.token("ana@example.com"), app.decrypt(prefs().getString("userToken", null)));
        assertEquals("ACTIVE", prefs().getString("subscriptionStatus", null));
        assertFalse(prefs().contains("business"));
    }

    @Test
    public void aWrongCodeAndAWrongRecoveryCodeShowTheirErrors() throws Exception {
        keyFile();
        String session = cloudUser("rui@example.com", false);
        // Giving the account a recovery hash makes sign-in ask for a recovery code; clearing prefs
        // afterwards leaves the app signed out.
        post("appUpdateUser", session, "{\"user\":{\"recovery\":\"" + application.sha256Hex("rec-key-1") + "\"}}");
        prefs().edit().clear().commit();

        cloud_token token = codeScreen("rui@example.com");
        String code = server.lastCode("rui@example.com");
        // Types a code sure to differ from the issued one: 111111 if the server sent 000000, and
        // 000000 otherwise.
        type(token, R.id.token, code.equals("000000") ? "111111" : "000000");
        click(token, "Next");
        assertEquals("the recovery code is asked first", View.VISIBLE, token.recoveryInput.getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        type(token, R.id.recovery, "rec-key-2");
        click(token, "Next");
        // The code and the recovery key are both wrong here, and the code error is the one shown.
        assertError(R.string.cloud_restore_token_error);
        type(token, R.id.token, code);
        click(token, "Next");
        // With the right code, the wrong key now gets its own error, and no session is stored and
        // no screen started.
        assertError(R.string.cloud_restore_recovery_error);
        assertFalse(prefs().contains("userToken"));
        assertNull(next(token));

        type(token, R.id.recovery, "rec-key-1");
        click(token, "Next");
        await(token, cloud_sync.class);
        assertEquals(server.token("rui@example.com"), app.decrypt(prefs().getString("userToken", null)));
    }

    @Test
    public void theBusinessEmailSignsInAsBusiness() throws Exception {
        keyFile();
        cloud_business_email email = start(cloud_business_email.class);
        type(email, R.id.email, "eva@corp.example");
        click(email, "Next");
        cloud_token token = await(email, cloud_token.class);
        assertTrue(token.isBusiness);
        type(token, R.id.token, server.lastCode("eva@corp.example"));
        click(token, "Next");
        await(token, cloud_sync.class);

        assertEquals("ok", prefs().getString("business", null));
        assertEquals(server.token("eva@corp.example"), app.decrypt(prefs().getString("userToken", null)));
        // The server's own record of the account carries the business flag too.
        assertTrue(post("appGetUser", server.token("eva@corp.example"), "{}").getJSONObject("user").getBoolean("business"));
    }
}
