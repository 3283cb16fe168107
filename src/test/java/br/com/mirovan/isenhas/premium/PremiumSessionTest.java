package br.com.mirovan.isenhas.premium;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.login;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The key fetch's retries and the session's end: the premium screens give up or re-lock to login. */
public class PremiumSessionTest extends PremiumTestCase {

    /** A token the server doesn't know answers 401 to the key fetch too. */
    void unknownToken() {
        prefs().edit().putString("userToken", app.encrypt("no-such-session-token")).commit();
    }

    /** The screen opened login (not started here: without a master key it would go on to welcome). */
    static void relocked(android.app.Activity screen) {
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(login.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void keyFetchGivesUpAfterSixTries() throws Exception {
        signIn("vault-retry@example.com");
        seed("Gmail", "Pw1!gmailLong", "");
        unknownToken();

        // "auth" fails six times: 0 to 5 counted, then the error.
        premium_list list = start(premium_list.class);
        AlertDialog gaveUp = dialogAfter(null);
        assertEquals(list.getString(R.string.error_auth), message(gaveUp));
        assertEquals(5, list.authRetries);
        assertEquals("", app.secret);
        assertEquals(null, list.passwordList.getAdapter());

        // With the secret kept, only "k" is fetched: its own six tries on a counter started at 0.
        app.secret = app.encrypt("kept");
        PremiumListTest.pullToRefresh(list);
        AlertDialog again = dialogAfter(gaveUp);
        assertEquals(list.getString(R.string.error_auth), message(again));
        assertEquals(5, list.authRetries);
        assertEquals("", app.passphrase);

        // An editor's chain (AddAuthListener, then authenticate) gives up the same way.
        app.secret = "";
        premium_add add = start(premium_add.class);
        type(add, R.id.name, "Bank");
        type(add, R.id.password, "Pw2!bankLong");
        click(add, "Save");
        assertEquals(add.getString(R.string.error_auth), message(dialogAfter(again)));
        assertEquals(5, add.authRetries);
        assertEquals(1, stored().length());
    }

    @Test
    public void endedSessionRelocksToLogin() throws Exception {
        signIn("vault-expired@example.com");
        seed("Gmail", "Pw1!gmailLong", "");
        premium_list list = list();
        premium_result result = open(list, "Gmail", premium_result.class);
        unknownToken();

        // The keys are still held, so the requests go out and the server answers 401.
        shadowOf(result).clickMenuItem(R.id.favorite);
        relocked(result);
        assertEquals(View.VISIBLE, result.contentLayout.getVisibility());

        app.putString("getpasswords", "ok");
        premium_list reload = start(premium_list.class);
        relocked(reload);

        premium_add add = start(premium_add.class);
        type(add, R.id.name, "Bank");
        type(add, R.id.password, "Pw2!bankLong");
        click(add, "Save");
        relocked(add);
        assertEquals(1, stored().length());

        // A pause re-locks too: the list comes back to login, not to the items.
        ActivityController<premium_list> paused = Robolectric.buildActivity(premium_list.class).setup();
        paused.pause().resume();
        relocked(paused.get());
    }
}
