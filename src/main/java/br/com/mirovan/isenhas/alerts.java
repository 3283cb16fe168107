/*
 * Activity listing stored entries whose key is weak, medium or reused, ordered by severity.
 * onResume clears the "checkAlerts" preference and takes the entries from app.config "passwords".
 * The search box filters that same array by name, and both paths call loadAlerts, which rates each
 * entry and replaces the passwords field with exactly the listed entries so row clicks map
 * correctly. Tapping a row saves that entry in the application and opens edit. Any pause forces a
 * login on the next resume.
 */
package br.com.mirovan.isenhas;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import app.callbacks.ItemAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import database.DatabaseHelper;
import strength.PasswordStrength;
import androidx.appcompat.app.AppCompatActivity;

public class alerts extends AppCompatActivity {

    public ListView listView;
    public SearchView searchView;
    public application app;
    /**
     * Holds the input for loadAlerts. After each run it holds the shown entries in display order,
     * which the click handler indexes by row position.
     */
    public JSONArray passwords = new JSONArray();
    public boolean paused = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alerts);
        // Actionbar
        String title = "<font color=#FFFFFF  face=\"Times New Roman\">" + getString(R.string.alerts) + "</font>";
        getSupportActionBar().setElevation(0.0F);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml(title));
        // Inputs
        listView = (ListView) findViewById(R.id.list);
        searchView = (SearchView) findViewById(R.id.search);
        searchView.setQueryHint(getString(R.string.list_find));
        searchView.setIconifiedByDefault(false);
        searchView.setVisibility(View.VISIBLE);
        // Recolours the text and replaces the search and close icons of the support SearchView
        // through its built-in view ids.
        TextView searchEditText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(Color.parseColor("#A4A4A4"));
        searchEditText.setTextColor(Color.WHITE);
        ImageView searchIcon = searchView.findViewById(R.id.search_mag_icon);
        searchIcon.setImageResource(R.drawable.search_white);
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.close);
        // Disable screenshot
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Search view
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String query) {
                // Each change refilters from the full config array rather than the previous
                // result, so deleting characters brings entries back, and an empty query keeps
                // every entry.
                try {
                    JSONArray rawPasswords = app.config.getJSONArray("passwords");
                    passwords = new JSONArray();
                    for (int i = 0; i < rawPasswords.length(); i++) {
                        JSONObject password = rawPasswords.getJSONObject(i);
                        if (password.getString("name").toLowerCase().contains(query.toLowerCase())){
                            passwords.put(password);
                        }
                    }
                    loadAlerts();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        // Load passwords array
        app = (application) getApplication();
        // Edit
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                try {
                    // Row positions match this array because loadAlerts swaps it in step with the
                    // adapter's list.
                    app.savePasswordObject(passwords.getJSONObject(position));
                    Intent intent = new Intent(alerts.this, edit.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Session Manager
        TheftSensorMonitor.initialize(alerts.this);
        TheftSensorMonitor monitor = TheftSensorMonitor.getInstance();
        monitor.listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int state) {
                // Return to login when the session ends
                if (state == 100) {
                    Intent intent = new Intent(alerts.this, login.class);
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    public final void onResume() {
        super.onResume();
        TheftSensorMonitor.getInstance().startMonitoring();
        if (paused) {
            Intent intent = new Intent(this, login.class);
            startActivity(intent);
        } else {
            // Remove checkAlerts
            SharedPreferences prefs = getSharedPreferences("User",MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Removed every time this screen shows without a forced login.
            editor.remove("checkAlerts");
            editor.apply();
            // Load alerts
            try {
                // Every resume reloads the unfiltered array.
                passwords = app.config.getJSONArray("passwords");
                loadAlerts();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the alert list from passwords. For each entry with a null type, it counts how often
     * the stored key string occurs across all database rows and rates the decrypted key. Entries
     * with nothing to report are dropped. Each tag starts with a digit so that string order is
     * severity order.
     */
    public final void loadAlerts() {
        try {
            ArrayList<JSONObject> alertItems = new ArrayList<JSONObject>();
            JSONArray listedPasswords = new JSONArray();
            DatabaseHelper db = new DatabaseHelper(getBaseContext());
            JSONArray allPasswords = application.cursorToJson(db.getPasswords());
            db.close();
            // Passwords loop
            for (int i = 0; i < passwords.length(); i++) {
                JSONObject password = passwords.getJSONObject(i);
                password.put("name", password.getString("name"));
                String decryptedPassword = app.decrypt(password.getString("password"));
                // Strength is computed for every entry, including those later skipped because
                // their type is set.
                PasswordStrength ps = application.passwordStrength(decryptedPassword);
                if (password.isNull("type")) {
                    String searchPassword = password.getString("password");
                    int reuseCount = 0;
                    // The count includes the entry itself, so reuseCount > 1 means another entry
                    // stores the same key string. It runs over every stored entry, not only the
                    // ones a search here or in list has kept.
                    for (int x = 0; x < allPasswords.length(); x++) {
                        if (allPasswords.getJSONObject(x).getString("password").equals(searchPassword)) {
                            reuseCount++;
                        }
                    }
                    boolean isReused = false;
                    if(reuseCount > 1) {
                        isReused = true;
                    }
                    // Sort
                    if (!password.isNull("observation")) {
                        password.put("observation", password.getString("observation"));
                    }
                    // Entries whose category contains bank, document or note are listed only when
                    // reused; their strength is never checked.
                    String category = application.getServiceInfo(password.getString("name").toLowerCase()).getString("category");
                    if (category.contains("bank") || category.contains("document") || category.contains("note")) {
                        if(isReused) {
                            password.put("strength", "5reused");
                        } else {
                            continue;
                        }
                    }  else {
                        // Compares the resolved text of ps.labelRes, so it depends on those resources
                        // producing "Weak" or "Medium".
                        if (getText(ps.labelRes).equals("Weak")) {
                            if(isReused) {
                                password.put("strength","1weakreused");
                            } else {
                                password.put("strength","3weak");
                            }
                        } else if (getText(ps.labelRes).equals("Medium")) {
                            if(isReused) {
                                password.put("strength","2reasonablereused");
                            } else {
                                password.put("strength","4reasonable");
                            }
                        } else if (isReused) {
                            password.put("strength","5reused");
                        } else {
                            continue;
                        }
                    }
                    // The same object goes into both lists, so the adapter and the click handler
                    // see the same entry at each index.
                    alertItems.add(password);
                    listedPasswords.put(password);
                }
            }
            // Sort
            passwords = listedPasswords;
            // From here passwords holds only the listed entries. The exchange sort orders entries
            // by tag, for example "1weakreused" < "2reasonablereused" < "3weak" < "4reasonable" <
            // "5reused". Each swap is mirrored in passwords so both lists keep the same object at
            // each index, and entries with equal tags have no guaranteed order.
            for (int i = 0; i < alertItems.size(); i++ ) {
                for (int x = (i + 1); x < alertItems.size(); x++ ) {
                    if(alertItems.get(i).getString("strength").compareTo(alertItems.get(x).getString("strength")) > 0) {
                        JSONObject swap = alertItems.get(i);
                        alertItems.set(i,alertItems.get(x));
                        alertItems.set(x,swap);
                        // Passwords sort
                        JSONObject passwordSwap = passwords.getJSONObject(i);
                        passwords.put(i,passwords.getJSONObject(x));
                        passwords.put(x,passwordSwap);
                    }
                }
            }
            // ArrayList Adapter
            ItemAdapter adapter = new ItemAdapter(alerts.this, alertItems, 0);
            // Each call replaces the previous adapter.
            listView.setAdapter(adapter);
        } catch (Exception e) {
            // Any failure, such as a missing name or category, abandons the whole rebuild and
            // leaves the previous adapter shown.
            e.printStackTrace();
        }
    }


    //Back button
    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(alerts.this, list.class);
        startActivity(intent);
    }

    // back button
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }


    //Force logout
    @Override
    public final void onPause() {
        super.onPause();
        TheftSensorMonitor monitor = TheftSensorMonitor.getInstance();
        monitor.stopMonitoring();
        // Unlike addpix, no pause is exempt here.
        paused = true;
    }

}
