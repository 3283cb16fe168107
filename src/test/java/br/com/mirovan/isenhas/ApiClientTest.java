/*
 * Exercises ApiClient against the replacement server that AppTestCase starts: items are created,
 * read, updated and removed; e-mail codes are checked; failed requests are reported; an unknown
 * session is refused; breaches are counted; and the key fetch sets the passphrase. Every request
 * goes through call, which hands ApiClient a callback that stores the reply, then runs the main
 * looper until the reply arrives. Tests that store encrypted preferences run keyFile first, and
 * tests that need a session set up a cloud user.
 */
package br.com.mirovan.isenhas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import br.com.mirovan.isenhas.premium.premium_hacking;

import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.google.android.gms.tasks.Task;

import java.net.ServerSocket;
import java.util.ArrayList;

import java.util.function.Consumer;

import keys.KeyFetcher;
import keys.KeyResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Issue 4: each endpoint group of the replacement server, through the app's own ApiClient. */
public class ApiClientTest extends AppTestCase {

    /**
     * AppTestCase nulls the singleton before each test, so each test initializes its own client
     * here.
     */
    ApiClient api() {
        ApiClient.initialize(app);
        return ApiClient.getInstance();
    }

    /** Runs one ApiClient call and gives what its listener hands the callback. */
    static JSONObject call(Consumer<ApiClient.ResultCallback<JSONObject>> request) {
        // The one-element array lets the lambda write the reply. waitFor stops once the reply is
        // non-null, so a callback that never fires fails the test after waitFor's 15 seconds.
        JSONObject[] result = new JSONObject[1];
        request.accept(response -> result[0] = response);
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /**
     * Asserts status 200 and returns the array under data.items.
     */
    static JSONArray items(ApiClient api) throws Exception {
        JSONObject got = call(api::getItems);
        assertEquals(200, got.getInt("statusCode"));
        return got.getJSONObject("data").getJSONArray("items");
    }

    @Test
    public void itemsAreCreatedReadBackUpdatedAndRemoved() throws Exception {
        // cloudUser encrypts the e-mail and token into preferences, which needs the key file
        // written first.
        keyFile();
        cloudUser("items@example.com", false);
        ApiClient api = api();
        JSONArray sent = new JSONArray().put(new JSONObject().put("name", "n1").put("password", "p1"));
        assertEquals(200, call(cb -> api.createItems(sent, cb)).getInt("statusCode"));
        // The read-back item carries the id the server assigned, and updateItem and removeItem
        // then use that id.
        JSONObject item = items(api).getJSONObject(0);
        assertEquals("n1", item.getString("name"));

        item.put("name", "n2");
        assertEquals(200, call(cb -> api.updateItem(item, cb)).getInt("statusCode"));
        assertEquals("n2", items(api).getJSONObject(0).getString("name"));
        String id = item.getString("id");
        assertEquals(200, call(cb -> api.removeItem(id, cb)).getInt("statusCode"));
        assertEquals(0, items(api).length());
    }

    @Test
    public void theEmailCodeIsCheckedRightAndWrong() throws Exception {
        keyFile();
        ApiClient api = api();
        assertEquals(200, call(cb -> api.sendEmailToken("code@example.com", "none", cb)).getInt("statusCode"));
        String code = server.lastCode("code@example.com");
        // Chooses a code that cannot equal the real one: if the sent code is 000000, 111111 is
        // used instead, so the 405 check cannot pass by chance.
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals(405, call(cb -> api.verifyEmailToken("code@example.com", wrong, "", cb)).getInt("statusCode"));
        JSONObject right = call(cb -> api.verifyEmailToken("code@example.com", code, "", cb));
        assertEquals(200, right.getInt("statusCode"));
        // A right code returns the same session token the server holds for that address.
        assertEquals(server.token("code@example.com"), right.getJSONObject("data").getString("token"));
    }

    /** A request that gets no answer (nothing listens at the base) or an answer without JSON is reported as failed. */
    @Test
    public void failedRequestsAreReportedAsFailures() throws Exception {
        // Binding port 0 takes a free port, and closing it leaves a port where nothing listens, so
        // every request fails to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("isenhas.api", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        ApiClient api = api();
        // A connection failure still reaches the callback, as a reply with statusCode 404 rather
        // than no reply.
        assertEquals(404, call(cb -> api.createItems(new JSONArray(), cb)).getInt("statusCode"));
        assertEquals(404, call(cb -> api.updateItem(new JSONObject(), cb)).getInt("statusCode"));
        assertEquals(404, call(cb -> api.verifyEmailToken("code@example.com", "123456", "", cb)).getInt("statusCode"));

        JSONObject[] removal = new JSONObject[1];
        // The removal error listener is driven directly, and its reply carries the error
        // response's own HTTP status, 502.
        new RemoveItemErrorListener(response -> removal[0] = response)
                .onErrorResponse(new ServerError(new NetworkResponse(502, new byte[0], false, 0, new ArrayList<>())));
        assertEquals(502, removal[0].getInt("statusCode"));
    }

    @Test
    public void anUnknownTokenIsRefusedWithTheStatusThatReLocks() throws Exception {
        keyFile();
        // Stores an encrypted token that the server never issued.
        prefs().edit().putString("userToken", app.encrypt("no-such-session")).commit();
        assertEquals(401, call(api()::getItems).getInt("statusCode"));
    }

    @Test
    public void aBreachedPasswordIsCountedAndACleanOneIsNot() throws Exception {
        // The first hash is of a very common password and is expected to have a nonzero count; the
        // second is expected to have a count of "0". Counts come back as strings.
        JSONArray hashes = new JSONArray().put(premium_hacking.sha1Hex("123456")).put(premium_hacking.sha1Hex("Zq8!vT2#mLp0"));
        JSONObject answer = call(cb -> api().getBreaches(hashes, cb));
        JSONArray breaches = answer.getJSONObject("data").getJSONArray("breaches");
        assertNotEquals("0", breaches.getString(0));
        assertEquals("0", breaches.getString(1));
    }

    /**
     * Runs the looper until the task completes; getResult throws on a failed task, which fails the
     * test.
     */
    static KeyResult fetch(String name) {
        Task<KeyResult> task = KeyFetcher.fetch(name);
        waitFor(task::isComplete);
        return task.getResult();
    }

    @Test
    public void theKeyFetchSetsTheUsersPassphraseTheSameEachTime() throws Exception {
        keyFile();
        cloudUser("keys@example.com", false);
        api();
        // Two rounds, with the passphrase cleared between them, show that the second fetch sets
        // the same passphrase again instead of relying on one left from the first round.
        for (int i = 0; i < 2; i++) {
            app.secret = KeyFetcher.secret(fetch("auth"), app);
            KeyFetcher.unlock(fetch("k"), app);
            assertEquals(server.passphrase("keys@example.com"), app.passphrase);
            app.passphrase = "";
        }
    }
}
