/*
 * Tests premium_list with the inherited helpers signIn, seed, list and open. Items seeded on the
 * server are fetched, decrypted, ordered and cached, then shown as flat rows or, with paths set,
 * as folders. names and rows reduce a JSON array or the list's adapter to one comma-joined string,
 * so order and contents are checked in a single assertion. The cache tests count on a new list
 * reading the cached items until getpasswords is set or a refresh is pulled.
 */
package br.com.mirovan.isenhas.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** premium_list: the key fetch, the user's items loaded, decrypted and cached, folders, favourites, search, badges. */
public class PremiumListTest extends PremiumTestCase {

    static String names(JSONArray rows) throws Exception {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            // Folder rows carry a category and no name, so optString falls back to the category: a
            // row {category: favorite} gives favorite.
            out.append(i == 0 ? "" : ",").append(rows.getJSONObject(i).optString("name", rows.getJSONObject(i).optString("category")));
        }
        return out.toString();
    }

    static String rows(premium_list list) throws Exception {
        JSONArray rows = new JSONArray();
        // Read through the adapter, so the result reflects the current search filter or folder
        // view.
        for (int i = 0; i < list.passwordList.getAdapter().getCount(); i++) {
            rows.put(list.passwordList.getAdapter().getItem(i));
        }
        return names(rows);
    }

    @Test
    public void listLoadsDecryptsCachesAndOpensEachType() throws Exception {
        signIn("vault-list@example.com");
        seed("Netflix", "abc123", "");
        seed("Bank card", "Xy7#kLm2$pQ9!w", ",\"favorite\":\"ok\"");
        seed("Shopping", "Milk, eggs", ",\"type\":\"note\"");
        seed("Rent", "rent@pix.example", ",\"type\":\"pix\"");

        premium_list list = list();
        // Loading the list has filled in both the secret and the passphrase.
        assertTrue(app.secret.length() > 0 && app.passphrase.length() > 0);
        // The favourite comes first.
        assertEquals("Bank card", rows(list).split(",")[0]);
        assertEquals(4, list.passwordList.getAdapter().getCount());
        // The cache in y.txt holds the decrypted items.
        JSONArray cache = app.loadCachedPasswords();
        assertEquals(4, cache.length());
        assertTrue(cache.toString().contains("\"password\":\"abc123\""));
        assertTrue(cache.toString().contains("\"password\":\"Milk, eggs\""));
        // One weak password: the alert badge; pathsAlert and autofillAlert not yet seen: the settings badge.
        assertEquals("2", list.settingsCountView.getText().toString());
        // alerts counts the one weak password among the four.
        assertEquals(1, prefs().getInt("alerts", -1));
        assertEquals("1", list.alertCountView.getText().toString());

        open(list, "Netflix", premium_result.class);
        // Opening an item stores it in config under password.
        assertEquals("abc123", app.config.getJSONObject("password").getString("password"));
        open(list, "Shopping", premium_resultnote.class);
        open(list, "Rent", premium_resultpix.class);
    }

    @Test
    public void foldersGroupItemsWithFavouritesFirst() throws Exception {
        signIn("vault-folders@example.com");
        // Setting paths to yes shows the vault as folders instead of entries.
        prefs().edit().putString("paths", "yes").commit();
        seed("Netflix", "Pw1!netflixLong", "");
        seed("Spotify", "Pw2!spotifyLong", ",\"favorite\":\"ok\"");
        seed("Note one", "text", ",\"type\":\"note\"");
        seed("Note two", "text", ",\"type\":\"note\",\"favorite\":\"ok\"");
        seed("Key", "key@pix.example", ",\"type\":\"pix\"");
        // A second account stores an item that is shared with this user and marked favourite by
        // its owner.
        String other = cloudUser("vault-owner@example.com", false);
        String theirs = server.passphrase("vault-owner@example.com");
        post("appCreateItems", other, "{\"passwords\":[{\"name\":\"" + functions.CloudApiServer.appEncrypt("Shared one", theirs)
                + "\",\"password\":\"" + functions.CloudApiServer.appEncrypt("Pw3!sharedLong", theirs)
                + "\",\"favorite\":\"ok\",\"shared\":[\"" + email + "\"]}]}");
        cloudUser(email, false);

        premium_list list = list();
        // The recents button is hidden in folder mode.
        assertEquals(View.GONE, list.recentsButton.getVisibility());
        // Favourites (own only) first; then by count: notes 1, pix 1, the service folders.
        JSONArray folders = app.loadCachedCategories();
        JSONObject counts = new JSONObject();
        for (int i = 0; i < folders.length(); i++) {
            counts.put(folders.getJSONObject(i).getString("category"), folders.getJSONObject(i).getInt("count"));
        }
        // 2 = this user's two own favourites; the shared item's mark is not counted.
        assertEquals(2, counts.getInt("favorite"));
        assertEquals(1, counts.getInt("notes"));
        assertEquals(1, counts.getInt("pix"));
        assertEquals("favorite", rows(list).split(",")[0]);
        // Six cached items: the five own entries plus the shared one.
        assertEquals(6, app.loadCachedPasswords().length());

        // A folder opens premium_passwords with its entries.
        for (int i = 0; i < list.passwordList.getAdapter().getCount(); i++) {
            if (((JSONObject) list.passwordList.getAdapter().getItem(i)).getString("category").equals("favorite")) {
                // Taps the favourite folder row, with a null view argument.
                list.passwordList.performItemClick(null, i, i);
            }
        }
        follow(list, premium_passwords.class);
        String favourites = names(app.config.getJSONArray("pathPasswords"));
        // Either order is accepted, since the test does not fix the order within a folder.
        assertTrue(favourites, favourites.equals("Spotify,Note two") || favourites.equals("Note two,Spotify"));
    }

    @Test
    public void cacheServesUntilGetpasswordsOrRefresh() throws Exception {
        signIn("vault-cache@example.com");
        seed("First", "Pw1!firstLong", "");
        list();
        // Seeded after the first list, so only a new fetch can show it.
        seed("Second", "Pw2!secondLong", "");

        // A new list reads y.txt and asks the server nothing.
        premium_list cached = list();
        assertEquals("First", rows(cached));
        // Swipe to refresh fetches again.
        cached.swipeRefresh.setRefreshing(true);
        pullToRefresh(cached);
        waitFor(() -> cached.passwordList.getAdapter().getCount() == 2);
        assertFalse(cached.swipeRefresh.isRefreshing());

        // config getpasswords (set by every save) makes the next list fetch again.
        seed("Third", "Pw3!thirdLong", "");
        // Seeding on the server alone leaves getpasswords unset, so this list still shows the two
        // cached items.
        assertEquals(2, list().passwordList.getAdapter().getCount());
        app.putString("getpasswords", "ok");
        premium_list fetched = list();
        waitFor(() -> fetched.passwordList.getAdapter().getCount() == 3);
        // The fetch clears getpasswords, so the following list would read the cache again.
        assertTrue(app.config.isNull("getpasswords"));
    }

    /** What the swipe gesture ends in: the layout calls its refresh listener. */
    static void pullToRefresh(premium_list list) throws Exception {
        // The listener is a private field of SwipeRefreshLayout, so it is read by reflection and
        // called directly.
        java.lang.reflect.Field field = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) field.get(list.swipeRefresh)).onRefresh();
    }

    @Test
    public void searchShowsMatchingNames() throws Exception {
        signIn("vault-search@example.com");
        seed("Gmail", "Pw1!gmailLong", "");
        seed("Outlook mail", "Pw2!outlookLong", "");
        seed("Bank", "Pw3!bankLong", "");
        premium_list list = list();

        // Search ignores case: MAIL matches both names containing mail.
        list.searchView.setQuery("MAIL", false);
        assertEquals(2, list.passwordList.getAdapter().getCount());
        assertTrue(rows(list).contains("Gmail") && rows(list).contains("Outlook mail"));
        // Row 0 of the filtered list opens its entry's result screen.
        list.passwordList.performItemClick(null, 0, 0);
        follow(list, premium_result.class);
        // Clearing the query brings back all three entries.
        list.searchView.setQuery("", false);
        assertEquals(3, list.passwordList.getAdapter().getCount());
    }
}
