/*
 * Shows the user's stored password, note and pix entries and keeps them in sync with a remote API,
 * in one of two views: a flat list with favorites first, sorted by recency or by name, or a list
 * of categories with entry counts. On resume it either restores the cached list or starts a
 * network chain: authenticate obtains the secret, fetchKey unlocks keys, and loadPasswords
 * requests items and hands the shared-item request to PremiumListCallback. LoadPasswordsTask
 * decodes remoteItems into passwords and categories, caches both, then calls refreshList and
 * rewrites the local Passwords table. The public fields passwords, allPasswords, categories,
 * categoryMode and searching are shared by the list, the search box and the item-click handler, so
 * row indexes depend on which of these arrays was last shown.
 */
package br.com.mirovan.isenhas.premium;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.mirovan.isenhas.ApiClient;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.TheftSensorMonitor;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.login;

import app.premium.callbacks.CountBadgeRunnable;
import app.premium.callbacks.HackingBadgeRunnable;
import app.premium.callbacks.ListCellAdapter;

import database.DatabaseHelper;

import androidx.core.content.ContextCompat;
import strength.PasswordStrength;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.appcompat.app.AppCompatActivity;
import keys.KeyFetcher;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import keys.KeyResult;

public class premium_list extends AppCompatActivity {

    /**
     * Entries currently behind the list rows. refreshList replaces it with the sorted order and
     * search replaces it with the filtered subset, so in flat mode a row index from a click points
     * straight into this array.
     */
    public JSONArray passwords = new JSONArray();
    public LinearLayout emptyLayout;
    public ListView passwordList;
    public SearchView searchView;
    public ProgressBar spinner;
    public TextView spinnerLabel;
    public RelativeLayout shadowLayout;
    public ImageButton noteButton;
    public ImageButton passwordButton;
    public ImageButton addButton;
    public SwipeRefreshLayout swipeRefresh;

    /**
     * Raw items from the last successful getItems response, read later by LoadPasswordsTask.
     */
    public JSONArray remoteItems = new JSONArray();
    public application app;
    public Button alphabeticButton, recentsButton;
    /**
     * Full, unfiltered entry list that search filters and that category clicks collect from. After
     * a load it starts out as the same array object as passwords, and the two part ways once
     * refreshList or search assigns a new array to passwords.
     */
    public JSONArray allPasswords = new JSONArray();
    /**
     * Retry counter shared by authenticate and fetchKey. Each failure with the counter at 4 or
     * less adds one and tries again, so a step makes up to six attempts (counter 0 through 5)
     * before the error is shown. A successful authenticate resets it, which gives fetchKey its own
     * six attempts.
     */
    public int authRetries = 0;
    /**
     * Number of entries flagged by refreshList, shown on the alert badge and saved under the
     * "alerts" preference.
     */
    public int alertCount;
    /**
     * True while the add menu and its shade are open; add toggles it.
     */
    public boolean shadowVisible = false;
    /**
     * Set on every resume from the "paths" preference. When true, the list shows categories and
     * the sort buttons are hidden.
     */
    public boolean categoryMode = false;
    /**
     * Category rows, each with a "category" name and an entry "count". LoadPasswordsTask builds
     * them only in category mode, and refreshList reorders them. In category mode a clicked row
     * index points into this array.
     */
    public JSONArray categories = new JSONArray();
    /**
     * True while a non-empty query, or any query in flat mode, is shown. It makes the item click
     * read entries instead of categories.
     */
    public boolean searching = false;
    /**
     * Set by onPause and never cleared in this class, so every resume after a pause sends the user
     * to login.
     */
    public boolean paused = false;

    /**
     * Rebuilds the list adapter from the current fields. Category mode shows categories; flat mode
     * sorts passwords by the saved order. Both branches recount alerts and update the badge. Any
     * exception is only printed, and it skips hiding the spinner and the refresh indicator at the
     * end.
     */
    public void refreshList(){
        try {
            if(categoryMode){
                // Splits category rows so that the "favorite" category can be placed ahead of all
                // others.
                JSONArray favorites = new JSONArray();
                JSONArray others = new JSONArray();
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject password = categories.getJSONObject(i);

                    if(password.getString("category").equals("favorite")){
                        favorites.put(password);
                    }else{
                        others.put(password);
                    }

                }

                // Exchange sort of the non-favorite categories by count, largest first. For counts
                // [2,5,3], i=0 swaps to [5,2,3] and i=1 swaps to [5,3,2].
                for (int i = 0; i < others.length(); i++) {
                    for (int j = i + 1; j < others.length(); j++) {
                        if (others.getJSONObject(i).getInt("count") < others.getJSONObject(j).getInt("count")) {
                            JSONObject temp = others.getJSONObject(i);
                            others.put(i, others.getJSONObject(j));
                            others.put(j, temp);
                        }
                    }
                }

                // The new categories array is the favorite rows followed by the sorted others. It
                // is a new array object, so earlier references to the old categories no longer
                // match it.
                categories = favorites;
                for (int i = 0; i < others.length(); i++) {
                    categories.put(others.getJSONObject(i));
                }

                // Count reused passwords and weak or medium ones outside sensitive categories
                alertCount = 0;
                for (int i = 0; i < passwords.length(); i++) {
                    JSONObject password = passwords.getJSONObject(i);
                    password.put("name", password.getString("name"));
                    String pass = password.getString("password");
                    PasswordStrength strength = application.passwordStrength(pass);

                    // Only the user's own plain password entries are checked: no type and no
                    // sharedDesc. The inner loop counts every entry with the same password text,
                    // including the entry itself and typed or shared ones, so found is at least 1.
                    // Three own entries sharing one password therefore add 3 alerts.
                    if(password.isNull("type") && password.isNull("sharedDesc")){
                        int found = 0;
                        for (int j = 0; j < passwords.length(); j++) {
                            String mypassword = password.getString("password");
                            JSONObject other = passwords.getJSONObject(j);
                            if(other.getString("password").equals(mypassword)){
                                found++;
                            }
                        }
                        if(found > 1){
                            alertCount++;
                        }else{

                            // Sensitivity is a substring test on the lowercased category, so a
                            // category such as "banking" also counts as bank.
                            String category = password.getString("category").toLowerCase();
                            boolean isSensitive = category.contains("bank") || category.contains("document") || category.contains("note");
                            // Strength is judged by the text of the label resource returned for
                            // this password, compared with the strings Weak and Medium.
                            boolean isWeakOrMedium = getText(strength.labelRes).equals("Weak") || getText(strength.labelRes).equals("Medium");

                            if (!isSensitive && password.isNull("sharedDesc") &&  isWeakOrMedium) {
                                alertCount++;
                            }
                        }
                    }
                }

                // In category mode each row is a category object, and the adapter is told so
                // through categoryMode.
                ArrayList<JSONObject> rows = new ArrayList<JSONObject>();
                for (int i = 0; i < categories.length(); i++) {
                    rows.add(categories.getJSONObject(i));
                }

                updateAlertBadge(alertCount);
                ListCellAdapter listCellAdapter = new ListCellAdapter(this, rows, categoryMode);
                passwordList.setAdapter(listCellAdapter);
            }else{
                // An orderList preference that was never set reads as NOTOKEN and is handled like
                // recents.
                SharedPreferences settings = getSharedPreferences("User", MODE_PRIVATE);
                String sorting = settings.getString("orderList", "NOTOKEN");
                app.decrypt(settings.getString("premiumEmail", "NOTOKEN"));

                JSONArray favorites = new JSONArray();
                JSONArray others = new JSONArray();
                for (int i = 0; i < passwords.length(); i++) {
                    JSONObject password = passwords.getJSONObject(i);

                    // Shared entries from other users go to others even when marked favorite,
                    // which keeps them out of the favorites block.
                    if(password.isNull("favorite") || !password.isNull("sharedDesc")){
                        others.put(password);
                    }else{
                        favorites.put(password);
                    }
                }

                // Newest first, by comparing the "date" strings from the server's modified field.
                // The string that sorts later lexically is placed earlier. Both groups are sorted
                // separately so that favorites stay on top.
                if(sorting.equals("NOTOKEN") || sorting.equals("recents")){
                    for (int i = 0; i < others.length(); i++) {
                        for (int j = i + 1; j < others.length(); j++) {
                            if (others.getJSONObject(i).getString("date").compareTo(others.getJSONObject(j).getString("date")) < 0) {
                                JSONObject temp = others.getJSONObject(i);
                                others.put(i, others.getJSONObject(j));
                                others.put(j, temp);
                            }
                        }
                    }
                    for (int i = 0; i < favorites.length(); i++) {
                        for (int j = i + 1; j < favorites.length(); j++) {
                            if (favorites.getJSONObject(i).getString("date").compareTo(favorites.getJSONObject(j).getString("date")) < 0) {
                                JSONObject temp = favorites.getJSONObject(i);
                                favorites.put(i, favorites.getJSONObject(j));
                                favorites.put(j, temp);
                            }
                        }
                    }
                    // passwords now holds the favorites followed by the others. Because rows are
                    // built from this array in the same order, a row index from a click matches
                    // it. Any other orderList value skips both branches and keeps the loaded
                    // order.
                    passwords = favorites;
                    for (int i = 0; i < others.length(); i++) {
                        passwords.put(others.getJSONObject(i));
                    }

                }else if(sorting.equals("alphabetic")){
                    for (int i = 0; i < favorites.length(); i++) {
                        for (int j = i + 1; j < favorites.length(); j++) {
                            if (favorites.getJSONObject(i).getString("name").toLowerCase(Locale.ROOT).compareTo(favorites.getJSONObject(j).getString("name").toLowerCase(Locale.ROOT)) > 0) {
                                JSONObject favorite = favorites.getJSONObject(i);
                                favorites.put(i, favorites.getJSONObject(j));
                                favorites.put(j, favorite);
                            }
                        }
                    }
                    for (int i = 0; i < others.length(); i++) {
                        for (int j = i + 1; j < others.length(); j++) {
                            if (others.getJSONObject(i).getString("name").toLowerCase(Locale.ROOT).compareTo(others.getJSONObject(j).getString("name").toLowerCase(Locale.ROOT)) > 0) {
                                JSONObject password = others.getJSONObject(i);
                                others.put(i, others.getJSONObject(j));
                                others.put(j, password);
                            }
                        }
                    }
                    passwords = favorites;
                    for (int i = 0; i < others.length(); i++) {
                        passwords.put(others.getJSONObject(i));
                    }

                }

                // Flat rows are built and alerts counted by the same rules as the category branch,
                // but over the newly sorted passwords.
                ArrayList<JSONObject> rows = new ArrayList<JSONObject>();
                alertCount = 0;
                for (int i = 0; i < passwords.length(); i++) {
                    JSONObject password = passwords.getJSONObject(i);
                    password.put("name", password.getString("name"));
                    String pass = password.getString("password");
                    PasswordStrength strength = application.passwordStrength(pass);

                    if(password.isNull("type") && password.isNull("sharedDesc")){
                        int found = 0;
                        for (int j = 0; j < passwords.length(); j++) {
                            String mypassword = password.getString("password");
                            JSONObject other = passwords.getJSONObject(j);
                            if(other.getString("password").equals(mypassword)){
                                found++;
                            }
                        }
                        if(found > 1){
                            alertCount++;
                        }else{

                            String category = password.getString("category").toLowerCase();
                            boolean isSensitive = category.contains("bank") || category.contains("document") || category.contains("note");
                            boolean isWeakOrMedium = getText(strength.labelRes).equals("Weak") || getText(strength.labelRes).equals("Medium");

                            if (!isSensitive && password.isNull("sharedDesc") &&  isWeakOrMedium) {
                                alertCount++;
                            }
                        }
                    }

                    if(!password.isNull("observation")){
                        password.put("observation", password.getString("observation"));
                    }
                    if(!password.isNull("type")){
                        password.put("type", password.getString("type"));
                    }
                    if(!password.isNull("sharedDesc")){
                        password.put("sharedDesc", password.getString("sharedDesc"));
                    }
                    rows.add(password);
                }

                // The new alert count is stored. When it differs from the stored one, checkAlerts
                // is set to "ok", and only then does updateAlertBadge show numbers.
                int lastAlerts = settings.getInt("alerts", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("alerts", alertCount);
                editor.apply();

                if(lastAlerts != alertCount){
                    editor.putString("checkAlerts", "ok");
                    editor.apply();
                }



                updateAlertBadge(alertCount);
                ListCellAdapter listCellAdapter = new ListCellAdapter(this, rows, categoryMode);
                passwordList.setAdapter(listCellAdapter);
            }

            // The loading indicators are hidden only after the adapter has been replaced
            // successfully.
            spinnerLabel.setVisibility(View.INVISIBLE);
            spinner.setVisibility(View.INVISIBLE);

            swipeRefresh.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the alert badge. When checkAlerts is not "ok", the count is hidden but the
     * menu item stays visible. The menu fields are null until onCreateOptionsMenu has run, so
     * calls made before that fail inside the empty catches, and onCreateOptionsMenu calls this
     * again once the fields exist. Negative counts change nothing.
     */
    public final void updateAlertBadge(final int alerts) {
        SharedPreferences settings = getSharedPreferences("User", MODE_PRIVATE);
        String checkAlerts = settings.getString("checkAlerts", "NOTOKEN");

        if(checkAlerts.equals("ok")){
            if(alerts < 0){
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        hackingMenuItem.setVisible(true);
                        if(alerts == 0){
                            alertCountView.setVisibility(View.GONE);
                            alertMenuItem.setVisible(false);
                        }else{
                            alertCountView.setVisibility(View.VISIBLE);
                            alertMenuItem.setVisible(true);
                            // Counts above 99 are shown as "+99": 150 displays "+99", while 42
                            // displays "42".
                            if(alerts > 99){
                                alertCountView.setText("+99");
                            }else{
                                alertCountView.setText(String.valueOf(alerts));
                            }
                            alertCountView.setVisibility(View.VISIBLE);
                            // Asks the delegate to rebuild the options menu so the visibility
                            // changes take effect.
                            getDelegate().invalidateOptionsMenu();
                        }


                    } catch (Exception e) {

                    }
                }
            });
        }else{
            try{
                alertCountView.setVisibility(View.GONE);
                alertMenuItem.setVisible(true);
            }catch (Exception e){}

        }
    }

    /**
     * Replaces the whole local Passwords table with the current passwords array through
     * DatabaseHelper. It runs after LoadPasswordsTask's onPostExecute, so it stores the list in
     * the order refreshList left it.
     */
    public class ClearPasswordsTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {
            try {
                DatabaseHelper dbHelper = new DatabaseHelper(getBaseContext());
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                db.execSQL("delete from Passwords");
                db.close();
                dbHelper.insertPasswords(passwords, app);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void voids) {
        }
    }

    /**
     * Turns remoteItems into the decoded entry objects the list uses. It appends to passwords and
     * allPasswords, which loadPasswords empties before each request, and rebuilds categories from
     * nothing. It must run after remoteItems has been set.
     */
    public class LoadPasswordsTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {
            try {
                Log.e("size", "" + remoteItems.length());

                SharedPreferences settings = getSharedPreferences("User", MODE_PRIVATE);
                // The decrypted account email, used to tell which shared items belong to another
                // user.
                String premiumEmail = app.decrypt(settings.getString("premiumEmail", "NOTOKEN"));

                boolean exists = false;
                categories = new JSONArray();
                for (int i = 0; i < remoteItems.length(); i++) {
                    JSONObject password = remoteItems.getJSONObject(i);

                    JSONObject newPassword = new JSONObject();

                    boolean encrypted = false;
                    // An item counts as encrypted only when its "encrypted" field is the string
                    // "1". That flag decides how name, password, old and observation are decoded.
                    if(!password.isNull("encrypted") && password.getString("encrypted").equals("1")){
                        encrypted = true;
                    }

                    // An observation is decrypted only for encrypted items. A non-empty
                    // description is always passed through decryptWithPassphrase.
                    if(!password.isNull("observation") && password.getString("observation").length() > 0){
                        String observation = encrypted? app.decryptWithPassphrase(password.getString("observation")) : password.getString("observation");
                        newPassword.put("observation", observation);
                    }

                    if(!password.isNull("description") && password.getString("description").length() > 0){
                        String description = app.decryptWithPassphrase(password.getString("description"));
                        newPassword.put("description", description);
                    }

                    if(!password.isNull("type") ){
                        newPassword.put("type", password.getString("type"));
                    }

                    if(!password.isNull("shared")){
                        newPassword.put("shared", password.getJSONArray("shared"));
                    }

                    // Any non-null favorite value from the server becomes the marker "ok". Other
                    // code checks only whether the marker is present.
                    if(!password.isNull("favorite") ){
                        newPassword.put("favorite", "ok");
                    }

                    // A shared item owned by someone else gets a label from the shared_by string
                    // plus the part of the owner's email before the first "@". An owner value with
                    // no "@" is used whole.
                    if(!password.isNull("shared") && !premiumEmail.equals(password.getString("user"))  ){
                        String email = password.getString("user");
                        String[] parts = email.split("@");
                        String emailValue = parts[0];
                        newPassword.put("sharedDesc", getString(R.string.shared_by) + " " + emailValue);
                    }

                    // Encrypted items have their name and password decrypted with the passphrase.
                    // Plain items keep the name as given and decode the password from Base64
                    // (NO_WRAP) into UTF-8 text.
                    if(encrypted){
                        String name = password.getString("name");
                        name = app.decryptWithPassphrase(name);
                        newPassword.put("name", name);
                        String pass = password.getString("password");
                        pass = app.decryptWithPassphrase(pass);
                        newPassword.put("password", pass);
                    }else{
                        newPassword.put("name", password.getString("name"));
                        byte[] data = Base64.decode(password.getString("password"), Base64.NO_WRAP);
                        String text = new String(data, StandardCharsets.UTF_8);
                        newPassword.put("password", text);
                    }

                    // The previous password, if present and non-empty, is decoded by the same rule
                    // as the current one.
                    if(!password.isNull("old") && password.getString("old").length() != 0){
                        if(encrypted){
                            String old = password.getString("old");
                            old = app.decryptWithPassphrase(old);
                            newPassword.put("old", old);
                        }else{
                            byte[] data = Base64.decode(password.getString("old"), Base64.NO_WRAP);
                            String old = new String(data, StandardCharsets.UTF_8);
                            newPassword.put("old", old);
                        }
                    }

                    // id and date come from the raw item. The date is the modified value that the
                    // recents sort compares.
                    newPassword.put("id", remoteItems.getJSONObject(i).getString("id"));
                    newPassword.put("date", remoteItems.getJSONObject(i).getString("modified"));

                    // The category is chosen in order, with each later rule overriding the earlier
                    // ones: the service info for the name, then a custom path keyed by the exact
                    // name, then "favorite" for the user's own favorites, otherwise "pix" or
                    // "notes" for typed entries. A favorite note therefore lands in "favorite".
                    String category = application.getServiceInfo(newPassword.getString("name")).getString("category");
                    JSONObject paths = application.loadCustomPaths(premium_list.this);
                    if(paths != null && !paths.isNull(newPassword.getString("name"))){
                        category = paths.getString(newPassword.getString("name"));
                    }

                    if(!newPassword.isNull("favorite") && newPassword.isNull("sharedDesc")){
                        category = "favorite";
                    }else if(!newPassword.isNull("type")){
                        if(newPassword.getString("type").equals("pix")){
                            category = "pix";
                        }else{
                            category = "notes";
                        }
                    }

                    newPassword.put("category", category);
                    passwords.put(newPassword);

                    // Category rows are counted only in category mode. The first entry of a
                    // category adds a row with count 1 and each later one increments it, so three
                    // entries in one category give count 3. In flat mode categories stays empty
                    // and is cached empty.
                    if(categoryMode){
                        exists = false;
                        for (int j = 0; j < categories.length(); j++) {
                            JSONObject row = categories.getJSONObject(j);
                            if (row.getString("category").equals(category)) {
                                exists = true;
                                break;
                            }
                        }

                        if(!exists){
                            JSONObject newCategory = new JSONObject();
                            newCategory.put("category", category);
                            newCategory.put("count", 1);
                            categories.put(newCategory);
                        }else{
                            for (int j = 0; j < categories.length(); j++) {
                                JSONObject row = categories.getJSONObject(j);
                                if (row.getString("category").equals(category)) {
                                    row.put("count", row.getInt("count") + 1);
                                    categories.put(j, row);
                                    break;
                                }
                            }
                        }
                    }


                }
                // allPasswords is assigned the same array object as passwords, not a copy, before
                // both lists are cached.
                allPasswords = passwords;
                app.saveCachedPasswords(allPasswords);
                app.saveCachedCategories(categories);


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the main thread after decoding. It switches between the empty view and the
         * search box, redraws the list, and only then starts rewriting the local table from the
         * refreshed passwords.
         */
        protected void onPostExecute(Void voids) {
            try {
                if(passwords.length() == 0){
                    emptyLayout.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.INVISIBLE);
                }else{
                    emptyLayout.setVisibility(View.INVISIBLE);
                    searchView.setVisibility(View.VISIBLE);
                }

                refreshList();

                new ClearPasswordsTask().execute();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts a remote load. A 200 response stores its items in remoteItems and passes the
     * shared-items request to PremiumListCallback. A 401 or 408 opens the login screen, and any
     * other status shows the internet error. Both arrays are emptied first so that the decoding
     * step appends to clean lists.
     */
    public final void loadPasswords(){
        try {
            passwords = new JSONArray();
            remoteItems = new JSONArray();

            ApiClient apiClient = ApiClient.getInstance();
            apiClient.getItems(new ApiClient.ResultCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject result) {
                    try {
                        int statusCode = result.getInt("statusCode");

                        if (statusCode == 200) {
                            JSONObject data = result.getJSONObject("data");

                            JSONArray items = data.getJSONArray("items");

                            remoteItems = items;

                            try {

                                ApiClient.getInstance().getSharedItems(new PremiumListCallback(premium_list.this));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else if(statusCode == 408 || statusCode == 401){
                            Intent it = new Intent(premium_list.this, login.class);
                            startActivity(it);
                        }else {
                            application.showError(premium_list.this, getString(R.string.error_internet));
                        }
                    } catch (Exception e) {
                        // A malformed response still clears the loading indicators so the screen
                        // does not stay busy.
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        spinner.setVisibility(View.INVISIBLE);
                        swipeRefresh.setRefreshing(false);
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First step of the load chain. It fetches the "auth" key result and stores the derived secret
     * in app. On success it resets authRetries and continues with fetchKey. Failures retry
     * recursively through the shared counter until it passes 4, then show the auth error and clear
     * the indicators.
     */
    public final void authenticate() {
        KeyFetcher.fetch("auth").addOnCompleteListener(new OnCompleteListener<KeyResult>() {
            @Override
            public void onComplete(Task<KeyResult> task) {
                if (task.isSuccessful()) {
                    app.secret = KeyFetcher.secret(task.getResult(), app);
                    authRetries = 0;
                    fetchKey();
                } else {
                    if(authRetries > 4){
                        application.showError(premium_list.this, getString(R.string.error_auth));
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        spinner.setVisibility(View.INVISIBLE);
                        swipeRefresh.setRefreshing(false);
                    }else{
                        authRetries++;
                        authenticate();
                    }
                }
            }
        });
    }

    /**
     * Second step of the chain. It fetches the "k" key result and passes it to KeyFetcher.unlock
     * with app before loading passwords. It retries through the same authRetries counter as
     * authenticate.
     */
    public final void fetchKey() {
        KeyFetcher.fetch("k").addOnCompleteListener(new OnCompleteListener<KeyResult>() {
            @Override
            public void onComplete(Task<KeyResult> task) {
                if (task.isSuccessful()) {
                    KeyFetcher.unlock(task.getResult(), app);
                    loadPasswords();
                } else {
                    if(authRetries > 4){
                        application.showError(premium_list.this, getString(R.string.error_auth));
                        spinnerLabel.setVisibility(View.INVISIBLE);
                        spinner.setVisibility(View.INVISIBLE);
                        swipeRefresh.setRefreshing(false);
                    }else{
                        authRetries++;
                        fetchKey();
                    }
                }
            }
        });
    }

    /**
     * Menu views and items, assigned in onCreateOptionsMenu. They are null before the menu is
     * created.
     */
    public TextView settingsCountView, hackingCountView;
    public MenuItem settingsMenuItem, hackingActionItem, alertMenuItem, hackingMenuItem;
    public TextView alertCountView;

    /**
     * Inflates the settings menu and wires three action views, each with its own txtCount badge.
     * The alert and hacking views store the current passwords array, filtered if a search is
     * active, under "passwords" in app before opening their screens.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings, menu);



        View alertView = menu.findItem(R.id.actionAlert).getActionView();
        alertCountView = (TextView) alertView.findViewById(R.id.txtCount);
        alertMenuItem = menu.findItem(R.id.actionAlert);
        hackingMenuItem = menu.findItem(R.id.actionHacking);

        updateAlertBadge(alertCount);

        alertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    app.putArray("passwords", passwords);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent it = new Intent(premium_list.this, premium_alerts.class);
                startActivity(it);
            }
        });


        View settingsView = menu.findItem(R.id.actionSettings).getActionView();
        settingsCountView = (TextView) settingsView.findViewById(R.id.txtCount);
        settingsMenuItem = menu.findItem(R.id.actionSettings);
        SharedPreferences settings = getSharedPreferences("User", MODE_PRIVATE);
        String paths = settings.getString("pathsAlert", "NOTOKEN");
        String autofill = settings.getString("autofillAlert", "NOTOKEN");


        View hackingView = menu.findItem(R.id.actionHacking).getActionView();
        hackingCountView = (TextView) hackingView.findViewById(R.id.txtCount);
        hackingActionItem = menu.findItem(R.id.actionHacking);

        runOnUiThread(new HackingBadgeRunnable(premium_list.this));

        // Counts how many of the two setup preferences, pathsAlert and autofillAlert, are not yet
        // "ok". The result is 0, 1 or 2 and is handed to CountBadgeRunnable for the settings
        // badge.
        int settingsAlerts = 0;
        if(!paths.equals("ok")){
            settingsAlerts++;
        }
        if(!autofill.equals("ok")){
            settingsAlerts++;
        }
        if(settingsAlerts >= 0){
            runOnUiThread(new CountBadgeRunnable(this, settingsAlerts));
        }

        settingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(premium_list.this, premium_settings.class);
                startActivity(it);
            }
        });

        hackingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    app.putArray("passwords", passwords);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent it = new Intent(premium_list.this, premium_main_hacking.class);
                startActivity(it);
            }
        });

        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Builds the screen, hides the add-menu extras, applies the saved sort highlight, and
        // installs the refresh, search, item-click and theft-monitor listeners. Loading itself
        // happens in onResume.
        super.onCreate(bundle);

        setContentView(R.layout.premium_list);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#FFFFFF  face=\"Times New Roman\">" + getString(R.string.app_name) + "</font>"));

        // FLAG_SECURE stops the system from capturing the window in screenshots or showing it on
        // non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        emptyLayout = (LinearLayout) findViewById(R.id.empty);
        passwordList = (ListView) findViewById(R.id.list);
        searchView = (SearchView) findViewById(R.id.search);
        searchView.setQueryHint(getString(R.string.list_find));
        searchView.setIconifiedByDefault(false);
        spinner = (ProgressBar) findViewById(R.id.spinner);
        spinnerLabel = (TextView) findViewById(R.id.spinnerLabel);
        shadowLayout = (RelativeLayout) findViewById(R.id.shadow);
        shadowLayout.setVisibility(View.INVISIBLE);
        spinnerLabel.setVisibility(View.INVISIBLE);
        spinner.setVisibility(View.INVISIBLE);

        noteButton = (ImageButton) findViewById(R.id.noteButton);
        passwordButton = (ImageButton) findViewById(R.id.passwordButton);
        addButton = (ImageButton) findViewById(R.id.addButton);
        noteButton.setVisibility(View.GONE);
        passwordButton.setVisibility(View.GONE);


        // The labels and pix controls of the add menu start hidden and are shown only while add
        // has the menu open.
        noteText = (TextView) findViewById(R.id.notetext);
        passwordText = (TextView) findViewById(R.id.passwordtext);
        noteText.setVisibility(View.GONE);
        passwordText.setVisibility(View.GONE);

        swipeRefresh = findViewById(R.id.swiperefresh);

        pixText = (TextView) findViewById(R.id.pixtext);
        pixButton = (ImageButton) findViewById(R.id.pixButton);
        pixText.setVisibility(View.GONE);
        pixButton.setVisibility(View.GONE);

        recentsButton = (Button) findViewById(R.id.recents);
        alphabeticButton = (Button) findViewById(R.id.alphabetic);
        swipeRefresh.setColorSchemeColors(Color.parseColor("#1E94FE"));

        // app must be set before the listeners below run, since all of them read its secret,
        // passphrase and storage.
        app = (application) getApplication();

        ApiClient.initialize(this);

        SharedPreferences settings = getSharedPreferences("User", MODE_PRIVATE);
        // Highlights the saved sort choice: the chosen button gets the filled drawable with white
        // text, the other gets the border drawable with blue text. An unknown value leaves both as
        // laid out.
        String sorting = settings.getString("orderList", "NOTOKEN");

        if(sorting.equals("NOTOKEN") || sorting.equals("recents")){
            recentsButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button));
            alphabeticButton.setBackground(ContextCompat.getDrawable(this, R.drawable.borderbutton));
            recentsButton.setTextColor(Color.parseColor("#FFFFFF"));
            alphabeticButton.setTextColor(Color.parseColor("#1E94FE"));
        }else if(sorting.equals("alphabetic")){
            alphabeticButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button));
            recentsButton.setBackground(ContextCompat.getDrawable(this, R.drawable.borderbutton));
            alphabeticButton.setTextColor(Color.parseColor("#FFFFFF"));
            recentsButton.setTextColor(Color.parseColor("#1E94FE"));
        }

        // Resumes the load chain at the first missing piece. With no secret it starts from
        // authentication, with a secret but no passphrase from key fetching, and with both it
        // reloads items directly. It resets the retry counter before either key step.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(app.secret.length() == 0){
                    authRetries = 0;
                    authenticate();
                }else if(app.passphrase.length() == 0){
                    authRetries = 0;
                    fetchKey();
                }else{
                    loadPasswords();
                }

            }
        });

        final SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete)searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(Color.parseColor("#A4A4A4"));
        searchAutoComplete.setTextColor(Color.WHITE);

        ImageView magIcon = (ImageView)searchView.findViewById(R.id.search_mag_icon);
        magIcon.setImageResource(R.drawable.search_white);
        ImageView closeIcon = (ImageView)searchView.findViewById(R.id.search_close_btn);
        closeIcon.setImageResource(R.drawable.close);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            // In category mode an empty query restores the full list and the category view. Every
            // other case filters allPasswords by case-insensitive substring of the name and shows
            // a flat list. For example, "an" matches "Bank" and "Plan" but not "Mail". In flat
            // mode an empty query matches every name, so all entries show in allPasswords order
            // with searching still true.
            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    if (categoryMode && newText.length() == 0) {
                        searching = false;
                        passwords = allPasswords;
                        refreshList();
                    }else {
                        searching = true;
                        // passwords is replaced by the filtered subset so that a clicked row index
                        // maps onto it.
                        passwords = new JSONArray();
                        for (int i = 0; i < allPasswords.length(); i++) {
                            JSONObject password = allPasswords.getJSONObject(i);
                            String name = password.getString("name").toLowerCase();

                            if (name.contains(newText.toLowerCase())) {
                                passwords.put(password);
                            }
                        }


                        ArrayList<JSONObject> rows = new ArrayList<JSONObject>();
                        for (int i = 0; i < passwords.length(); i++) {
                            JSONObject password = passwords.getJSONObject(i);
                            password.put("name", password.getString("name"));
                            rows.add(password);
                        }

                        ListCellAdapter listCellAdapter = new ListCellAdapter(premium_list.this, rows, false);
                        passwordList.setAdapter(listCellAdapter);
                    }



                } catch (Exception e) {
                    e.printStackTrace();

                }
                return false;
            }
        });

        app = (application) getApplication();
        // Routes a row tap. In category mode without a search, the index selects a category; its
        // entries are collected from allPasswords under "pathPasswords" and the category screen
        // opens. Otherwise the index selects an entry in passwords, which is saved with the cache.
        // No type opens premium_result, "pix" opens premium_resultpix, and any other type opens
        // premium_resultnote.
        passwordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int index,
                                    long id) {
                Intent it = null;

                try {
                    if(categoryMode && !searching){
                        JSONArray pathPasswords = new JSONArray();
                        String category = categories.getJSONObject(index).getString("category");

                        for (int i = 0; i < allPasswords.length(); i++) {
                            JSONObject password = allPasswords.getJSONObject(i);
                            if(password.getString("category").equals(category)){
                                pathPasswords.put(password);
                            }
                        }

                        app.putArray("pathPasswords", pathPasswords);
                        it = new Intent(premium_list.this, premium_passwords.class);
                    }else{
                        if(categoryMode && searching){
                            // Marks that the entry was opened from a search inside category mode,
                            // before the entry is saved.
                            app.putString("searching", "ok");
                            app.savePasswordObject(passwords.getJSONObject(index));
                            app.saveCachedPasswords(allPasswords);

                            if(passwords.getJSONObject(index).isNull("type")){
                                it = new Intent(premium_list.this, premium_result.class);
                            }else if(passwords.getJSONObject(index).getString("type").equals("pix")){
                                it = new Intent(premium_list.this, premium_resultpix.class);
                                // The pix screen is started here and the method returns, so the
                                // shared startActivity below is not reached for it.
                                startActivity(it);
                                return;
                            }else{
                                it = new Intent(premium_list.this, premium_resultnote.class);
                            }
                        }else{
                            app.savePasswordObject(passwords.getJSONObject(index));
                            app.saveCachedPasswords(allPasswords);

                            if(passwords.getJSONObject(index).isNull("type")){
                                it = new Intent(premium_list.this, premium_result.class);
                            }else if(passwords.getJSONObject(index).getString("type").equals("pix")){
                                it = new Intent(premium_list.this, premium_resultpix.class);
                                startActivity(it);
                                return;
                            }else{
                                it = new Intent(premium_list.this, premium_resultnote.class);
                            }
                        }

                    }

                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Registers a listener on the theft monitor singleton. Event code 100 sends the user to
        // the login screen, and all other codes are ignored. Monitoring itself is started and
        // stopped in onResume and onPause.
        TheftSensorMonitor.initialize(this);
        TheftSensorMonitor manager = TheftSensorMonitor.getInstance();
        TheftSensorMonitor.TheftStateListener listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int eventCode) {
                switch(eventCode) {
                    case 100:
                        Intent it = new Intent(premium_list.this, login.class);
                        startActivity(it);
                        break;
                    default:
                        break;
                }
            }
        };
        manager.listener = listener;

    }

    public TextView noteText;
    public TextView passwordText;

    public TextView pixText;
    public ImageButton pixButton;

    /**
     * Tapping the shade toggles the add menu; since the shade is visible only while the menu is
     * open, this closes it.
     */
    public void shadowhide(View view) {
        add(null);
    }

    public void note(View view) {
        Intent it = new Intent(premium_list.this, premium_addnote.class);
        startActivity(it);
    }

    /**
     * Highlights the recents button, saves "recents" as the order and redraws. In category mode
     * refreshList ignores the order, and these buttons are hidden there.
     */
    public void recents(View view) {
        recentsButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button));
        alphabeticButton.setBackground(ContextCompat.getDrawable(this, R.drawable.borderbutton));
        recentsButton.setTextColor(Color.parseColor("#FFFFFF"));
        alphabeticButton.setTextColor(Color.parseColor("#1E94FE"));

        SharedPreferences settings = getSharedPreferences("User", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("orderList", "recents");
        editor.apply();

        refreshList();
    }

    /**
     * Same as recents, but saves and applies the alphabetic order.
     */
    public void alphabetic(View view) {
        alphabeticButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button));
        recentsButton.setBackground(ContextCompat.getDrawable(this, R.drawable.borderbutton));
        alphabeticButton.setTextColor(Color.parseColor("#FFFFFF"));
        recentsButton.setTextColor(Color.parseColor("#1E94FE"));

        SharedPreferences settings = getSharedPreferences("User", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("orderList", "alphabetic");
        editor.apply();

        refreshList();
    }

    /**
     * Opens or closes the add menu. Opening shows the shade, the three add buttons with their
     * labels and the selected circle; closing hides them with GONE and restores the plain circle.
     */
    public void add(View view) {
        if(!shadowVisible){
            shadowVisible = true;

            shadowLayout.setVisibility(View.VISIBLE);
            passwordButton.setVisibility(View.VISIBLE);
            noteButton.setVisibility(View.VISIBLE);
            noteText.setVisibility(View.VISIBLE);
            passwordText.setVisibility(View.VISIBLE);
            pixButton.setVisibility(View.VISIBLE);
            pixText.setVisibility(View.VISIBLE);
            addButton.setBackground(ContextCompat.getDrawable(this, R.drawable.circleselected));
        }else{
            shadowVisible = false;

            shadowLayout.setVisibility(View.INVISIBLE);
            passwordButton.setVisibility(View.GONE);
            noteButton.setVisibility(View.GONE);
            noteText.setVisibility(View.GONE);
            passwordText.setVisibility(View.GONE);
            pixButton.setVisibility(View.GONE);
            pixText.setVisibility(View.GONE);
            addButton.setBackground(ContextCompat.getDrawable(this, R.drawable.circle));
        }
    }

    public void password(View view) {
        Intent it = new Intent(premium_list.this, premium_add.class);
        startActivity(it);
    }

    public void pix(View view) {
        Intent it = new Intent(premium_list.this, premium_addpix.class);
        startActivity(it);
    }

    /**
     * Shows the camera tutorial until hideWebTutorial has any saved value. After that it records
     * "premium_list" as lastScreen and opens the camera directly.
     */
    public void readqr(View view) {
        SharedPreferences settings = getSharedPreferences("User", MODE_PRIVATE);
        String hideTutorial = settings.getString("hideWebTutorial", "NOTOKEN");
        Intent it;
        if(hideTutorial.equals("NOTOKEN")){
            it = new Intent(premium_list.this, premium_camera_tip.class);
        }else{
            try {
                app.putString("lastScreen", "premium_list");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            it = new Intent(premium_list.this, premium_camera.class);
        }

        startActivity(it);
    }

    /**
     * Starts theft monitoring and removes the "password" entry held in app. After any earlier
     * pause it sends the user to login; otherwise it sets the display mode and either loads from
     * the network or redraws from cache.
     */
    public void onResume() {
        super.onResume();

        TheftSensorMonitor.getInstance().startMonitoring();

        try {
            app.removeEntry("password");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(paused){
            Intent it = new Intent(premium_list.this, login.class);
            startActivity(it);
        }else{
            emptyLayout.setVisibility(View.INVISIBLE);

            SharedPreferences settings = getSharedPreferences("User", MODE_PRIVATE);
            String paths = settings.getString("paths", "NOTOKEN");
            // Category mode is on only when the "paths" preference is exactly "yes".
            if (paths.equals("yes")) {
                categoryMode = true;
            } else {
                categoryMode = false;
            }

            if (categoryMode) {
                recentsButton.setVisibility(View.GONE);
                alphabeticButton.setVisibility(View.GONE);
            } else {
                recentsButton.setVisibility(View.VISIBLE);
                alphabeticButton.setVisibility(View.VISIBLE);
            }

            // Loads from the network when the cache is empty or app.config holds a "getpasswords"
            // key. Resetting config to an empty object means the next resume uses the cache unless
            // something sets that key again. Otherwise passwords, allPasswords and categories are
            // restored from cache and redrawn.
            if(app.loadCachedPasswords().length() == 0 || !app.config.isNull("getpasswords")){
                spinnerLabel.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.VISIBLE);
                app.config = new JSONObject();
                if (app.secret.length() == 0) {
                    authRetries = 0;
                    authenticate();
                } else if (app.passphrase.length() == 0) {
                    authRetries = 0;
                    fetchKey();
                } else {
                    loadPasswords();
                }
            }else{
                try {
                    passwords = app.loadCachedPasswords();
                    allPasswords = passwords;
                    categories = app.loadCachedCategories();

                    refreshList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }



    }

    /**
     * Back sends the whole task to the background instead of finishing this screen.
     */
    public void onBackPressed() {

        moveTaskToBack(true);
    }

    /**
     * The hacking menu item behaves like the hacking action view: it stores the current passwords
     * in app, then opens the hacking screen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionHacking) {
            try {
                app.putArray("passwords", passwords);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent it = new Intent(premium_list.this, premium_main_hacking.class);
            startActivity(it);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops theft monitoring and marks the screen as paused, so the next onResume goes to login.
     */
    public void onPause() {
        super.onPause();

        TheftSensorMonitor.getInstance().stopMonitoring();

        paused = true;

    }

}
