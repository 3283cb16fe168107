/*
 * Unlocks the vault from login and checks where the subscription state set on the test server
 * sends the user. A cancelled but paid state leads to premium_list, and an expired one leads to
 * subscription_error, whose button opens the paywall. unlock returns the login activity so that
 * each test can see what it started.
 */
package br.com.mirovan.isenhas.cloud;

import static br.com.mirovan.isenhas.cloud.CloudPaywallTest.await;
import static br.com.mirovan.isenhas.cloud.CloudPaywallTest.started;
import static org.junit.Assert.assertEquals;

import br.com.mirovan.isenhas.AppTestCase;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.login;
import br.com.mirovan.isenhas.premium.premium_list;
import br.com.mirovan.isenhas.subscription_error;

import functions.CloudApiServer;

import org.junit.Test;

/** Job 10, the subscription check at unlock: login → premium_list, or subscription_error → cloud. */
public class CloudSubscriptionTest extends AppTestCase {

    /**
     * Used both to create the master key and to type it at unlock.
     */
    static final String KEY = "Key-2024!x";

    login unlock() {
        login login = start(login.class);
        type(login, R.id.unique, KEY);
        login.next(login.uniqueField); // the handler of login's unlock button
        return login;
    }

    @Test
    public void aPaidSubscriptionOpensPremiumListAndKeepsItsStatus() throws Exception {
        createMasterKey(KEY);
        cloudUser("paid@example.com", false);
        server.setSubscription("paid@example.com", CloudApiServer.SUB_CANCELLED);
        started(unlock(), premium_list.class);
        // The status is saved as the server sent it, even though a cancelled state still opens the
        // vault.
        assertEquals("CANCELLED", prefs().getString("subscriptionStatus", null));
    }

    @Test
    public void aLapsedSubscriptionOpensSubscriptionErrorWhoseButtonLeadsToThePaywall() throws Exception {
        createMasterKey(KEY);
        cloudUser("late@example.com", false);
        server.setSubscription("late@example.com", CloudApiServer.SUB_EXPIRED);
        subscription_error error = await(unlock(), subscription_error.class);
        click(error, "Next");
        cloud cloud = follow(error, cloud.class);
        assertEquals(app.getString(R.string.cloud_supertitlesubscriptionerror), text(cloud, R.id.supertitle));
        cloud.onBackPressed();
        // Going back from the paywall returns to subscription_error.
        follow(cloud, subscription_error.class);

        // A business user is checked by the business endpoint: paid, but no longer a business account.
        server.setSubscription("late@example.com", CloudApiServer.SUB_ACTIVE);
        // The subscription is active again, so only this business flag sends unlock to
        // subscription_error.
        prefs().edit().putString("business", "ok").commit();
        started(unlock(), subscription_error.class);
    }
}
