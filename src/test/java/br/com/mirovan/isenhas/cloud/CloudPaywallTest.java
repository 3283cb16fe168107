/*
 * Walks the cloud paywall from the list footer through purchase and restore. Purchases come from
 * BillingClient.testPurchases, a static list the tests fill before opening the paywall and empty
 * after each test. Network and billing answers arrive after clicks return, so started, await and
 * the waitFor calls poll until the expected screen or visibility appears.
 */
package br.com.mirovan.isenhas.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import br.com.mirovan.isenhas.AppTestCase;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.list;
import br.com.mirovan.isenhas.success;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import database.DatabaseHelper;

import org.junit.After;
import org.junit.Test;

/** Job 10: the paywall (cloud) with the billing stand-in. */
public class CloudPaywallTest extends AppTestCase {

    @After
    public void noPurchases() {
        // Cleared after each test so a purchase queued by one test cannot reach the next.
        BillingClient.testPurchases.clear();
    }

    /** Waits for the next screen the activity starts (network and billing answer later). */
    public static Intent started(Activity from, Class<? extends Activity> expected) {
        // A one-element array lets the lambda store the intent it found.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = next(from)) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** As started, and starts that screen. */
    public static <T extends Activity> T await(Activity from, Class<T> expected) {
        return start(expected, started(from, expected));
    }

    /** The paywall showing its price, opened from list's footer (shown once there is an entry). */
    cloud paywall() throws Exception {
        // The entry goes in before success moves on to the list.
        success success = createMasterKey("Key-2024!x");
        DatabaseHelper db = new DatabaseHelper(app);
        db.insertPassword(app.encrypt("mail"), app.encrypt("pw-1"), app.encrypt(""), null, app.encrypt(""));
        db.close();
        click(success, "Next");
        list list = follow(success, list.class);
        click(list, R.id.premium);
        // The default theme is expected here, which the supertitle check relies on.
        assertEquals("default", app.config.getString("cloudtheme"));
        cloud cloud = follow(list, cloud.class);
        waitFor(() -> cloud.subscribeButton.getVisibility() == View.VISIBLE);
        return cloud;
    }

    @Test
    public void footerOpensThePriceAndAnUnpaidPurchaseLeavesPremiumOff() throws Exception {
        cloud cloud = paywall();
        assertEquals(app.getString(R.string.cloud_supertitledefault), text(cloud, R.id.supertitle));
        assertEquals("Subscribe for $4.99/month", cloud.subscribeButton.getText().toString());

        click(cloud, "Subscribe for $4.99/month");
        // The button hides while the purchase flow runs and comes back when it ends without a
        // purchase.
        assertEquals(View.INVISIBLE, cloud.subscribeButton.getVisibility());
        waitFor(() -> cloud.subscribeButton.getVisibility() == View.VISIBLE);
        click(cloud, R.id.recover);
        waitFor(() -> cloud.recoverButton.getVisibility() == View.VISIBLE);

        assertNull(next(cloud));
        assertFalse(prefs().contains("premium"));
        assertFalse(prefs().contains("subscriptionId"));
    }

    @Test
    public void aPaidPurchaseIsAcknowledgedAndAnOwnedOneRestoredBothLeadToSignIn() throws Exception {
        // A purchase with state 0 that is not yet acknowledged is the one subscribe should
        // complete.
        BillingClient.testPurchases.add(new Purchase("{\"purchaseToken\":\"tok-new\",\"purchaseState\":0,\"acknowledged\":false}", "sig"));
        cloud cloud = paywall();
        click(cloud, R.id.subscribe);
        cloud_success done = await(cloud, cloud_success.class);
        assertEquals("ok", prefs().getString("premium", null));
        // The purchase token is stored encrypted as the subscription id.
        assertEquals("tok-new", app.decrypt(prefs().getString("subscriptionId", null)));
        click(done, "Next");
        follow(done, cloud_email.class);

        // Back from cloud_success is the way to the paywall's restore button.
        BillingClient.testPurchases.set(0, new Purchase("{\"purchaseToken\":\"tok-old\",\"acknowledged\":true}", "sig"));
        prefs().edit().remove("premium").commit();
        done.onBackPressed();
        cloud again = follow(done, cloud.class);
        waitFor(() -> again.recoverButton.getVisibility() == View.VISIBLE);
        click(again, R.id.recover);
        cloud_success restored = await(again, cloud_success.class);
        assertEquals("ok", prefs().getString("premium", null));
        click(restored, "Next");
        follow(restored, cloud_email.class);

        // Paid but not signed in: list's footer now offers completealert, on to sign-in.
        list list = start(list.class);
        click(list, R.id.premium);
        completealert alert = follow(list, completealert.class);
        click(alert, "Next");
        follow(alert, cloud_email.class);
    }
}
