/*
 * Lists the entries held in app.config under pathPasswords and opens a detail screen for the one
 * tapped. onResume reloads that array, points filteredPasswords at it and calls refreshList.
 * refreshList sorts by date or name, as stored under orderList in the User preferences, and
 * rebuilds the ListCellAdapter. The two sort buttons persist a new order and refresh, while typing
 * in the search box rebuilds filteredPasswords from allPasswords without sorting.
 * TheftSensorMonitor is handled as in premium_main_hacking: state 100, or any resume after a
 * pause, opens login.
 */
package br.com.mirovan.isenhas.premium;

import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import app.premium.callbacks.ListCellAdapter;

import br.com.mirovan.isenhas.ApiClient;
import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.TheftSensorMonitor;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.login;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;

public class premium_passwords extends AppCompatActivity {

    public application app;
    public ListView passwordList;
    /**
     * Must stay in the adapter's row order, because onItemClick reads the tapped entry by position
     * from this array.
     */
    public JSONArray filteredPasswords = new JSONArray();
    /**
     * After onResume, filteredPasswords refers to this same JSONArray, so refreshList's in-place
     * sort reorders this one as well.
     */
    public JSONArray allPasswords = new JSONArray();
    public SearchView searchView;
    public Button recentsButton;
    public Button alphabeticButton;
    public boolean paused = false;

    @Override
    public void onBackPressed() {
        // The super call finishes this screen before premium_list is started.
        super.onBackPressed();
        Intent intent = new Intent(this, premium_list.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_passwords);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));

        // FLAG_SECURE keeps the window out of screenshots, screen recordings and the recent-apps
        // preview.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        String title = getString(R.string.passwords);

        try {
            app = (application) getApplication();
            // The title follows the first entry: a non-null favorite gives favorites; otherwise a
            // type of "pix" gives pixs and any other type gives notes. A missing pathPasswords key
            // or an empty array throws here, and the default passwords title stays.
            allPasswords = app.config.getJSONArray("pathPasswords");
            if(!allPasswords.getJSONObject(0).isNull("favorite"))
                title = getString(R.string.favorites);
            else
            if(!allPasswords.getJSONObject(0).isNull("type"))
                title = allPasswords.getJSONObject(0).getString("type").equals("pix") ? getString(R.string.pixs) : getString(R.string.notes);
        }catch(Exception e){
            e.printStackTrace();
        }

        Spanned span = Html.fromHtml("<font color=#FFFFFF  face=\"Times New Roman\">" + title + "</font>");
        getSupportActionBar().setTitle(span);

        passwordList = findViewById(R.id.list);


        searchView = findViewById(R.id.search);
        searchView.setQueryHint(getString(R.string.list_find));
        searchView.setIconifiedByDefault(false);

        recentsButton = findViewById(R.id.recents);
        alphabeticButton = findViewById(R.id.alphabetic);
        app = (application) getApplication();
        ApiClient.initialize(this);

        SharedPreferences sp = getSharedPreferences("User", Context.MODE_PRIVATE);
        String sorting = sp.getString("orderList", "NOTOKEN");
        // With no stored order, Recents is styled as selected, matching refreshList, which sorts
        // NOTOKEN like recents. A stored value other than these two leaves both buttons as the
        // layout defines them.
        if(!sorting.equals("NOTOKEN")) {
            if(sorting.equals("recents")) {
                recentsButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button));
                alphabeticButton.setBackground(ContextCompat.getDrawable(this, R.drawable.borderbutton));
                recentsButton.setTextColor(Color.WHITE);
                alphabeticButton.setTextColor(Color.parseColor("#1E94FE"));
            }
            else
            if(sorting.equals("alphabetic")){
                alphabeticButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button));
                recentsButton.setBackground(ContextCompat.getDrawable(this, R.drawable.borderbutton));
                alphabeticButton.setTextColor(Color.WHITE);
                recentsButton.setTextColor(Color.parseColor("#1E94FE"));
            }
        }
        else{
            recentsButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button));
            alphabeticButton.setBackground(ContextCompat.getDrawable(this, R.drawable.borderbutton));
            recentsButton.setTextColor(Color.WHITE);
            alphabeticButton.setTextColor(Color.parseColor("#1E94FE"));
        }



        // Recolours the SearchView's inner text field and swaps its search and close icons,
        // reaching them through the androidx view ids.
        TextView searchEditText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(Color.parseColor("#A4A4A4"));
        searchEditText.setTextColor(Color.WHITE);
        ((ImageView) searchView.findViewById(R.id.search_mag_icon)).setImageResource(R.drawable.search_white);
        ((ImageView) searchView.findViewById(R.id.search_close_btn)).setImageResource(R.drawable.close);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
            @Override
            public boolean onQueryTextChange(String query) {
                try {
                    // Matching is a case-insensitive substring test on name, so an empty query
                    // keeps every entry. The result keeps allPasswords' order and is not
                    // re-sorted. An entry without a name throws, and the previous adapter stays.
                    filteredPasswords = new JSONArray();
                    for (int i = 0; i < allPasswords.length(); i++) {
                        JSONObject pass = allPasswords.getJSONObject(i);
                        if (pass.getString("name").toLowerCase().contains(query.toLowerCase())) {
                            filteredPasswords.put(pass);
                        }
                    }
                    List<JSONObject> dataList = new ArrayList<>();
                    for (int i = 0; i < filteredPasswords.length(); i++) {
                        JSONObject pass = filteredPasswords.getJSONObject(i);
                        pass.put("name", pass.getString("name"));
                        dataList.add(pass);
                    }
                    ListCellAdapter adapter = new ListCellAdapter(premium_passwords.this, dataList, false);
                    passwordList.setAdapter(adapter);
                }catch(Exception e){e.printStackTrace();}
                // Returning false leaves the SearchView to its default handling of the change.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        app = (application) getApplication();


        passwordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                try {
                    // The tapped object and the whole array are handed to the application before
                    // the detail screen starts. A null type opens premium_result, "pix" opens
                    // premium_resultpix, and any other type opens premium_resultnote.
                    app.savePasswordObject(filteredPasswords.getJSONObject(position));
                    app.putArray("allPasswords", allPasswords);
                    Intent intent = filteredPasswords.getJSONObject(position).isNull("type")?
                            new Intent(premium_passwords.this, premium_result.class) :
                            filteredPasswords.getJSONObject(position).getString("type").equals("pix")?
                                    new Intent(premium_passwords.this, premium_resultpix.class) :
                                    new Intent(premium_passwords.this, premium_resultnote.class);
                    startActivity(intent);
                }catch(Exception e){e.printStackTrace();}
            }
        });
        // Same monitor wiring as premium_main_hacking: this screen's listener replaces the
        // previous one, and state 100 opens login.
        TheftSensorMonitor.initialize(this);
        TheftSensorMonitor sessionManager = TheftSensorMonitor.getInstance();
        sessionManager.listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int state) {
                if(state == 100){
                    Intent intent = new Intent(premium_passwords.this, login.class);
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button runs the same back navigation as the system back button.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        else{
            return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TheftSensorMonitor sessionManager = TheftSensorMonitor.getInstance();
        sessionManager.stopMonitoring();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        TheftSensorMonitor sessionManager = TheftSensorMonitor.getInstance();
        sessionManager.startMonitoring();
        // After a pause the user goes to login and the list is not reloaded.
        if(paused) {
            Intent intent = new Intent(premium_passwords.this, login.class);
            startActivity(intent);
            return;
        }
        try {
            // Reloading on each resume shows the current config array. Pointing filteredPasswords
            // at it drops any earlier search result from the list.
            allPasswords = app.config.getJSONArray("pathPasswords");
            filteredPasswords = allPasswords;
            refreshList();
        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * The choice is written before refreshList runs, because refreshList reads the order back from
     * preferences.
     */
    public void recents(View v){
        recentsButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button));
        alphabeticButton.setBackground(ContextCompat.getDrawable(this, R.drawable.borderbutton));
        recentsButton.setTextColor(Color.WHITE);
        alphabeticButton.setTextColor(Color.parseColor("#1E94FE"));
        SharedPreferences.Editor editor = getSharedPreferences("User", Context.MODE_PRIVATE).edit();
        editor.putString("orderList", "recents");
        editor.apply();
        refreshList();
    }

    /**
     * Mirrors recents, with the button styles swapped and alphabetic stored.
     */
    public void alphabetic(View v){
        alphabeticButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button));
        recentsButton.setBackground(ContextCompat.getDrawable(this, R.drawable.borderbutton));
        alphabeticButton.setTextColor(Color.WHITE);
        recentsButton.setTextColor(Color.parseColor("#1E94FE"));
        SharedPreferences.Editor editor = getSharedPreferences("User", Context.MODE_PRIVATE).edit();
        editor.putString("orderList", "alphabetic");
        editor.apply();
        refreshList();
    }

    /**
     * Sorts filteredPasswords in place with an exchange sort: for each i, every later j that
     * belongs first is swapped into i, costing about n squared over 2 comparisons. The recents
     * order, also used when nothing is stored, sorts by date string descending, so date strings
     * must compare as text in time order. Alphabetic sorts by name with case-sensitive compareTo.
     * Example ["b","A","a"]: at i=0, "b" swaps with "A", giving [A,b,a]; at i=1, "b" swaps with
     * "a", giving [A,a,b].
     */
    public void refreshList(){
        try{

            SharedPreferences sp = getSharedPreferences("User", Context.MODE_PRIVATE);
            String sorting = sp.getString("orderList", "NOTOKEN");
            if (sorting.equals("NOTOKEN") || sorting.equals("recents")) {
                for (int i = 0; i < filteredPasswords.length(); i++) {
                    for (int j = i + 1; j < filteredPasswords.length(); j++) {
                        if (filteredPasswords.getJSONObject(i).getString("date").compareTo(filteredPasswords.getJSONObject(j).getString("date")) < 0) {

                            JSONObject firstValue = filteredPasswords.getJSONObject(i);
                            filteredPasswords.put(i, filteredPasswords.getJSONObject(j));
                            filteredPasswords.put(j, firstValue);
                        }
                    }
                }
            } else
            if (sorting.equals("alphabetic")) {
                for (int i = 0; i < filteredPasswords.length(); i++) {
                    for (int j = i + 1; j < filteredPasswords.length(); j++) {
                        if (filteredPasswords.getJSONObject(i).getString("name").compareTo(filteredPasswords.getJSONObject(j).getString("name")) > 0) {

                            JSONObject firstValue = filteredPasswords.getJSONObject(i);
                            filteredPasswords.put(i, filteredPasswords.getJSONObject(j));
                            filteredPasswords.put(j, firstValue);
                        }
                    }
                }
            }

            // An entry lacking a name, or lacking a date under the recents order, throws. The
            // catch logs it, and the previously set adapter stays.
            List<JSONObject> dataList = new ArrayList<>();
            for (int i = 0; i < filteredPasswords.length(); i++) {
                JSONObject pass = filteredPasswords.getJSONObject(i);
                pass.put("name", pass.getString("name"));
                if (!pass.isNull("observation"))
                    pass.put("observation", pass.getString("observation"));

                dataList.add(pass);
            }
            ListCellAdapter adapter = new ListCellAdapter(premium_passwords.this, dataList, false);
            passwordList.setAdapter(adapter);
        }catch(Exception e){e.printStackTrace();}
    }

}
