/*
 * Breach-scan screen that sends stored passwords through ApiClient in batches of up to 20 SHA-1
 * hashes and lists them sorted by how many breaches each was reported in. On resume, saved results
 * under the config key "breaches" are listed directly. Without them, the "passwords" array is
 * filtered and checkBreachBatch scans it; its response callback calls checkBreachBatch again for
 * each further batch and, after the last one, saves the results and calls displayBreaches. The
 * breaches field holds the scan input while a scan runs and the listed rows afterwards, and
 * displayBreaches annotates and reorders it in place. The search box filters only the saved
 * results.
 */
package br.com.mirovan.isenhas.premium;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import br.com.mirovan.isenhas.ApiClient;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.TheftSensorMonitor;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.login;

import com.cunoraz.gifview.library.GifView;

import app.callbacks.ItemAdapter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.appcompat.app.AppCompatActivity;

public class premium_hacking extends AppCompatActivity {

    public application app;
    public ListView list;
    public SearchView searchView;
    public GifView loadingGif;
    public TextView statusLabel;
    /**
     * During a scan its length is the progress total; after a scan or a search it holds exactly
     * the rows being listed, in displayed order.
     */
    public JSONArray breaches = new JSONArray();
    /**
     * Set by onPause and never cleared in this class, so after the first pause every resume opens
     * login and neither reloads nor rescans.
     */
    public boolean paused = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_hacking);

        // Custom Action Bar
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        Spanned styledTitle = Html.fromHtml("<font color=" + "#FFFFFF" + "  face=\"Times New Roman\">" + getString(R.string.breach_scan) + "</font>");
        getSupportActionBar().setTitle(styledTitle);

        // Remove Screenshots
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);

        // Initialize Variables
        list = (ListView)findViewById(R.id.list);
        searchView = (SearchView)findViewById(R.id.search);
        searchView.setQueryHint(getString(R.string.list_find));
        searchView.setIconifiedByDefault(false);
        searchView.setVisibility(View.VISIBLE);
        loadingGif = (GifView)findViewById(R.id.gifview);
        statusLabel = (TextView)findViewById(R.id.spinnerLabel);
        loadingGif.setVisibility(View.INVISIBLE);
        statusLabel.setVisibility(View.INVISIBLE);
        ApiClient.initialize(this);

        // Stylize SearchView
        SearchView.SearchAutoComplete textSearchView = searchView.findViewById(R.id.search_src_text);
        textSearchView.setHintTextColor(Color.parseColor("#A4A4A4"));
        textSearchView.setTextColor(Color.WHITE);
        ImageView iconView = searchView.findViewById(R.id.search_mag_icon);
        iconView.setImageResource(R.drawable.search_white);
        ImageView closeView = searchView.findViewById(R.id.search_close_btn);
        closeView.setImageResource(R.drawable.close);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Rebuilds breaches from the saved results, keeping entries whose name contains
                // the query ignoring case; an empty query keeps every entry. Any exception while
                // reading is printed and the list is left as it was.
                try {
                    JSONArray allBreaches = app.config.getJSONArray("breaches");
                    breaches = new JSONArray();
                    for(int i = 0; i<allBreaches.length(); i++){
                        JSONObject breach = allBreaches.getJSONObject(i);
                        if(breach.getString("name").toLowerCase().contains(query.toLowerCase())){
                            breaches.put(breach);
                        }
                    }

                    displayBreaches();
                } catch (Exception e){
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        // The search listener above reads app only when the query text changes, so assigning it
        // after registering that listener is enough.
        app = (application)getApplication();
        // The handler's callback is empty, so tapping a result does nothing.
        list.setOnItemClickListener(new ItemClickListener());

        TheftSensorMonitor.initialize(this);
        // Replaces the monitor's single listener field; state 100 opens login.
        TheftSensorMonitor.getInstance().listener = state -> {
            if(state == 100) {
                Intent intent = new Intent(this, login.class);
                startActivity(intent);
            }
        };
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Monitoring runs only between this call and the stop in onPause.
        TheftSensorMonitor.getInstance().startMonitoring();
        if(paused){
            Intent intent = new Intent(this, login.class);
            startActivity(intent);
        } else{
            // Load Saved JSON (if exists) or Fetch from Server (if doesn't exists)
            try {
                // No saved results yet, so only plain entries, those with neither "type" nor
                // "sharedDesc" set, are collected for scanning.
                if (app.config.isNull("breaches")){
                    breaches = app.config.getJSONArray("passwords");
                    JSONArray plainPasswords = new JSONArray();
                    for(int i = 0; i < breaches.length(); i++){
                        JSONObject password = breaches.getJSONObject(i);
                        if(password.isNull("type") && password.isNull("sharedDesc"))
                            plainPasswords.put(password);
                    }
                    breaches = plainPasswords;
                    // With nothing to scan, the empty message replaces the list and no request is
                    // sent.
                    if(breaches.length() == 0){
                        statusLabel.setText(R.string.no_breaches);
                        statusLabel.setVisibility(View.VISIBLE);
                        list.setVisibility(View.INVISIBLE);
                        loadingGif.setVisibility(View.INVISIBLE);
                    } else {
                        // Counts each scan start in the "breachFree" preference, starting from 0
                        // when absent, before the first batch goes out with an empty results
                        // array.
                        SharedPreferences prefs = getSharedPreferences("User", MODE_PRIVATE);
                        int currentBreachNumber = prefs.getInt("breachFree", 0);
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.putInt("breachFree", currentBreachNumber + 1);
                        prefsEditor.apply();
                        checkBreachBatch(breaches, new JSONArray());
                    }
                } else {
                    // Saved results are listed without contacting the server, so a new scan runs
                    // only while the config reports "breaches" as null.
                    breaches = app.config.getJSONArray("breaches");
                    displayBreaches();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the SHA-1 digest of the UTF-8 bytes as 40 uppercase hex characters, two per byte
     * with leading zeros kept, so byte 0x0A becomes "0A". On failure it returns an empty string,
     * which is still sent as that entry's hash.
     */
    public static String sha1Hex(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest(input.getBytes(StandardCharsets.UTF_8));

            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Takes the first up to 20 entries of remaining and appends them with their counts to results.
     * From inside the response callback it calls itself on the rest, so requests run one after
     * another. The label shows entries already sent against the total: 45 entries show 0/45, 20/45
     * and 40/45 while sending 20, 20 and 5 hashes.
     */
    public final void checkBreachBatch(JSONArray remaining, JSONArray results) {
        try {
            loadingGif.setVisibility(View.VISIBLE);
            String scanText = getString(R.string.hack_loading) + " (" + (breaches.length() - remaining.length()) + "/" + breaches.length() + ")";
            statusLabel.setText(scanText);
            statusLabel.setVisibility(View.VISIBLE);
            list.setVisibility(View.INVISIBLE);

            int count = Math.min(remaining.length(), 20);
            JSONArray currentBatch = new JSONArray();
            JSONArray sha1Array = new JSONArray();

            SharedPreferences prefs = getSharedPreferences("User", MODE_PRIVATE);
            String premiumEmail = prefs.getString("premiumEmail", "NOTOKEN");
            String business = prefs.getString("business", "NOTOKEN");

            for (int i = 0; i < count; i++) {
                currentBatch.put(remaining.getJSONObject(i));
                String password = remaining.getJSONObject(i).getString("password");
                // The stored value goes through app.decrypt only when both preferences hold the
                // "NOTOKEN" default; otherwise it is hashed as stored.
                if(premiumEmail.equals("NOTOKEN") && business.equals("NOTOKEN")) {
                    password = app.decrypt(password);
                }
                sha1Array.put(sha1Hex(password));
            }

            ApiClient.getInstance().getBreaches(sha1Array, new ApiClient.ResultCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject response) {
                    try {
                        int code = response.getInt("statusCode");
                        if (code == 200) {
                            // Counts are matched to entries by index, so the response must list
                            // one count per hash in request order; a longer array makes
                            // getJSONObject throw into the catch below.
                            JSONArray breachesArr = response.getJSONObject("data").getJSONArray("breaches");
                            for (int i = 0; i < breachesArr.length(); i++) {
                                String numberOfBreachesString = breachesArr.getString(i);
                                JSONObject current = currentBatch.getJSONObject(i);
                                // A count of "0" leaves the entry without a "breaches" key, which
                                // displayBreaches treats as never breached; every entry is still
                                // added to results.
                                if(!numberOfBreachesString.equals("0"))
                                    current.put("breaches", numberOfBreachesString);

                                results.put(current);
                            }

                            // More than 20 remaining means another batch follows, and results is
                            // passed along so it accumulates across all calls.
                            if (remaining.length() > 20) {
                                JSONArray next = new JSONArray();
                                for (int i = 20; i < remaining.length(); i++) {
                                    next.put(remaining.getJSONObject(i));
                                }
                                if (next.length() != 0) {
                                    checkBreachBatch(next, results);
                                } else {
                                    breaches = results;
                                    loadingGif.setVisibility(View.INVISIBLE);
                                    statusLabel.setVisibility(View.INVISIBLE);
                                    list.setVisibility(View.VISIBLE);
                                    app.putArray("breaches", breaches);
                                    displayBreaches();
                                }
                            } else {
                                // Last batch: results replaces breaches and is saved under
                                // "breaches", so later resumes skip the scan, then it is listed.
                                breaches = results;
                                loadingGif.setVisibility(View.INVISIBLE);
                                statusLabel.setVisibility(View.INVISIBLE);
                                list.setVisibility(View.VISIBLE);
                                app.putArray("breaches", breaches);
                                displayBreaches();
                            }
                        } else {
                            // Any non-200 status ends the scan: a message chosen for 429, 503 or
                            // anything else is shown, the spinner is hidden and the list is made
                            // visible. The results gathered so far are neither saved nor listed.
                            if(code == 429) {
                                application.showError(premium_hacking.this, getString(R.string.hacking_toomany));
                                statusLabel.setVisibility(View.INVISIBLE);
                                loadingGif.setVisibility(View.INVISIBLE);
                            } else if (code == 503) {
                                application.showError(premium_hacking.this, getString(R.string.hacking_error));
                                statusLabel.setVisibility(View.INVISIBLE);
                                loadingGif.setVisibility(View.INVISIBLE);
                            } else {
                                application.showError(premium_hacking.this, getString(R.string.error_internet));
                                statusLabel.setVisibility(View.INVISIBLE);
                                loadingGif.setVisibility(View.INVISIBLE);
                            }
                            list.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // A malformed response gets the same reset of the views as an error
                        // status, but no message.
                        statusLabel.setVisibility(View.INVISIBLE);
                        loadingGif.setVisibility(View.INVISIBLE);
                        list.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tags each entry for the adapter. No "breaches" key gives breaches_noone with 0, "1" gives
     * breaches_one, and any other count gives breaches_more with that count. It then sorts by
     * count, highest first, swapping in both rows and breaches so breaches keeps the displayed
     * order; counts 0, 5, 2 end as 5, 2, 0.
     */
    public final void displayBreaches(){
        try {
            ArrayList<JSONObject> rows = new ArrayList<>();
            for(int i=0; i<breaches.length(); i++){
                JSONObject breach = breaches.getJSONObject(i);
                breach.put("name", breach.getString("name"));
                if(breach.isNull("breaches")){
                    breach.put("strength", "breaches_noone");
                    breach.put("breachesnumber", "0");
                } else{
                    if (breach.getString("breaches").equals("1")){
                        breach.put("strength", "breaches_one");
                        breach.put("breachesnumber", "1");
                    } else {
                        breach.put("strength", "breaches_more");
                        breach.put("breachesnumber", breach.getString("breaches"));
                    }
                }
                rows.add(breach);
            }
            for(int i=0; i < rows.size(); i++){
                for(int j=i+1; j < rows.size(); j++) {
                    // getInt parses the stored count strings; a non-numeric count throws and the
                    // adapter is not replaced.
                    if(rows.get(i).getInt("breachesnumber") < rows.get(j).getInt("breachesnumber")){
                        JSONObject row = rows.get(i);
                        rows.set(i, rows.get(j));
                        rows.set(j, row);
                        JSONObject breach = breaches.getJSONObject(i);
                        breaches.put(i,breaches.getJSONObject(j));
                        breaches.put(j,breach);
                    }
                }
            }
            ItemAdapter adapter = new ItemAdapter(this, rows, 0);
            list.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        TheftSensorMonitor.getInstance().stopMonitoring();
        paused = true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return false;
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Back and the toolbar home button both finish this screen and open premium_main_hacking.
        Intent intent = new Intent(this, premium_main_hacking.class);
        startActivity(intent);
    }

}
