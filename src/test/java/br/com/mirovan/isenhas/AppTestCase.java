package br.com.mirovan.isenhas;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import functions.CloudApiServer;

/**
 * Base of the app's tests: a fresh keystore and singletons for each test, the cloud API's
 * replacement server (one per run) with ApiClient pointed at it, and helpers that drive screens
 * the way the app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    public static CloudApiServer server;
    public application app;

    @Before
    public void setUpApp() throws Exception {
        keystore.AndroidKeyStore.install();
        if (server == null) {
            File dir = java.nio.file.Files.createTempDirectory("cloudapi").toFile();
            server = CloudApiServer.start(0, dir);
        }
        System.setProperty("isenhas.api", server.baseUrl());
        // The app keeps these for the life of the process; each test is a new process here.
        ApiClient.instance = null;
        ApiClient.appContext = null;
        TheftSensorMonitor.instance = null;
        app = (application) RuntimeEnvironment.getApplication();
    }

    /**
     * Cancels the requests that this test's screens left in flight and stops their queue, so that
     * no answer reaches the screens of the next test (the queue's threads outlive the test).
     */
    @After
    public void cancelRequests() {
        if (ApiClient.instance != null) {
            ApiClient.instance.requestQueue.cancelAll(request -> true);
            ApiClient.instance.requestQueue.stop();
        }
    }

    public SharedPreferences prefs() {
        return app.getSharedPreferences("User", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (Volley and AsyncTask answer on it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static <T extends Activity> T start(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The next activity the given one started, or null. */
    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Asserts that the given activity started the expected one, and starts it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = next(from);
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    /** Clicks a view, running its android:onClick handler. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        assertTrue(view.performClick());
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the visible view that shows this text (a button wired by android:onClick). */
    public static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        assertTrue(view.performClick());
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && view.hasOnClickListeners()
                && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * First run as the app does it: welcome writes the key file x.txt and change_master_key stores
     * the master key. Ends on the success screen.
     */
    public success createMasterKey(String key) {
        welcome welcome = start(welcome.class);
        click(welcome, "Next");
        change_master_key change = follow(welcome, change_master_key.class);
        type(change, R.id.unique, key);
        type(change, R.id.confirm, key);
        click(change, "Next");
        return follow(change, success.class);
    }

    /** Runs welcome, which writes the key file x.txt that application.encrypt needs. */
    public void keyFile() {
        start(welcome.class);
    }

    /** Posts a JSON body to the replacement server, as a person or another app would. */
    public static org.json.JSONObject post(String endpoint, String token, String body) throws Exception {
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + endpoint).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        if (token != null) {
            http.setRequestProperty("Authorization", token);
        }
        http.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        java.io.InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
        return new org.json.JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * A signed-in cloud user with an active subscription: signs in on the server by e-mail code,
     * sets the subscription there (as only a test may), and stores what cloud_token stores.
     * Needs the key file (keyFile or createMasterKey first). Gives the session token.
     */
    public String cloudUser(String email, boolean business) throws Exception {
        post(business ? "appSendEmailTokenBusiness" : "appSendEmailToken", null, "{\"email\":\"" + email + "\"}");
        String token = post("appCheckEmailToken", null, "{\"email\":\"" + email + "\",\"code\":\"" + server.lastCode(email) + "\"}").getString("token");
        server.setSubscription(email, CloudApiServer.SUB_ACTIVE);
        SharedPreferences.Editor editor = prefs().edit();
        if (business) {
            editor.putString("business", "ok");
        }
        editor.putString("premiumEmail", app.encrypt(email));
        editor.putString("subscriptionStatus", "ACTIVE");
        editor.putString("userToken", app.encrypt(token));
        editor.commit();
        return token;
    }
}
