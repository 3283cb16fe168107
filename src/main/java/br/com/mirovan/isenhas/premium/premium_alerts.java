/*
 * Shows alerts for stored password entries that are weak, medium or reused, most urgent first, and
 * lets the user open one for editing. onResume clears the "checkAlerts" preference, loads
 * app.config "passwords" and calls loadAlerts, which rates and sorts the entries and replaces
 * passwords with the rated list so that a tap position maps to the same entry. The search box
 * rebuilds passwords from the config filtered by name and runs loadAlerts again. After any pause,
 * returning sends the user to login instead.
 */
package br.com.mirovan.isenhas.premium;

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

import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.TheftSensorMonitor;
import br.com.mirovan.isenhas.login;

import app.callbacks.ItemAdapter;

import strength.PasswordStrength;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.appcompat.app.AppCompatActivity;

public class premium_alerts extends AppCompatActivity {

    public SearchView searchView;
    public ListView alertList;
    public application app;
    /**
     * Holds the entries behind the list; after loadAlerts it matches the list rows one for one.
     */
    public JSONArray passwords;
    /**
     * Set by onPause and never cleared, so any resume after the first one opens login.
     */
    public boolean returnToLogin;

    public final void loadAlerts() {
        try {
            ArrayList prelist = new ArrayList();
            JSONArray alerts = new JSONArray();

            JSONObject item;
            String name;
            JSONObject displaced;

            for(int i = 0; i < this.passwords.length(); ++i) {
                // item is the stored object itself, so the put calls below also write into the
                // array this.passwords was loaded from.
                item = this.passwords.getJSONObject(i);
                name = this.passwords.getJSONObject(i).getString("name");
                item.put("name", name);
                String password = this.passwords.getJSONObject(i).getString("password");
                PasswordStrength passwordStrength = application.passwordStrength(password);
                // Only entries without "type" and without "sharedDesc" are rated; entries saved by
                // premium_addpix carry type "pix" and never appear here.
                if (item.isNull("type")) {
                    if (item.isNull("sharedDesc")) {
                        int occurrences = 0;

                        String desc;
                        // The count includes the entry itself, so reused means at least one other
                        // entry has the same password; for three entries sharing one password each
                        // gets a count of 3.
                        for(int k = 0; k < this.passwords.length(); ++k) {
                            if (this.passwords.getJSONObject(k).getString("password").equals(password)) {
                                ++occurrences;
                            }
                        }

                        boolean reused = occurrences > 1;
                        if (!item.isNull("observation")) {
                            desc = this.passwords.getJSONObject(i).getString("observation");
                            item.put("observation", desc);
                        }

                        // A missing "category" throws, which ends loadAlerts in the catch below
                        // and leaves the list as it was.
                        desc = this.passwords.getJSONObject(i).getString("category");
                        desc = desc.toLowerCase();
                        // For bank, document and note categories strength is ignored and only
                        // reuse raises an alert.
                        if (!desc.contains("bank") && !desc.contains("document") && !desc.contains("note") && item.isNull("sharedDesc")) {
                            // Compares the resolved label text, so only a label reading exactly
                            // Weak or Medium counts as weak or medium; anything else is treated as
                            // strong.
                            if (this.getText(passwordStrength.labelRes).equals("Weak")) {
                                if (reused) {
                                    // The digit prefix sets the display order: 1weakreused,
                                    // 2reasonablereused, 3weak, 4reasonable, 5reused.
                                    item.put("strength", "1weakreused");
                                } else {
                                    item.put("strength", "3weak");
                                }
                            } else if (this.getText(passwordStrength.labelRes).equals("Medium")) {
                                if (reused) {
                                    item.put("strength", "2reasonablereused");
                                } else {
                                    item.put("strength", "4reasonable");
                                }
                            } else {
                                if (!reused) {
                                    // A strong password that is not reused raises no alert.
                                    continue;
                                }

                                item.put("strength", "5reused");
                            }
                        } else {
                            if (!reused) {
                                continue;
                            }

                            item.put("strength", "5reused");
                        }

                        prelist.add(item);
                        alerts.put(item);
                    }
                }
            }

            // prelist and alerts hold the same objects in the same order, which the paired swaps
            // below preserve.
            this.passwords = alerts;

            // sort by strength key, keeping passwords in the same order as the list
            int i;
            for(i = 0; i < prelist.size(); ++i) {
                for(int j = i + 1; j < prelist.size(); ++j) {
                    String firstWord = ((JSONObject)prelist.get(i)).getString("strength");
                    name = ((JSONObject)prelist.get(j)).getString("strength");
                    // Compares whole keys as strings, so the leading digit decides; for example
                    // "3weak" ahead of "1weakreused" is swapped, while equal keys stay where they
                    // are.
                    if (firstWord.compareTo(name) > 0) {
                        item = (JSONObject)prelist.get(i);
                        prelist.set(i, (JSONObject)prelist.get(j));
                        prelist.set(j, item);
                        displaced = this.passwords.getJSONObject(i);
                        this.passwords.put(i, this.passwords.getJSONObject(j));
                        this.passwords.put(j, displaced);
                    }
                }
            }

            ItemAdapter adapter = new ItemAdapter(this, prelist, 0);
            this.alertList.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public premium_alerts() {
        // Starts empty so passwords is never null before onResume loads it.
        this.passwords = new JSONArray();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.premium_alerts);
        getSupportActionBar().setElevation(0.0F);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#FFFFFF  face=\"Times New Roman\">" + this.getString(R.string.alerts) + "</font>"));
        this.alertList = (ListView)this.findViewById(R.id.list);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        this.searchView = (SearchView)this.findViewById(R.id.search);
        this.searchView.setQueryHint(this.getString(R.string.list_find));
        this.searchView.setIconifiedByDefault(false);
        this.searchView.setVisibility(View.VISIBLE);
        TextView searchText = (SearchView.SearchAutoComplete)this.searchView.findViewById(R.id.search_src_text);
        searchText.setHintTextColor(Color.parseColor("#A4A4A4"));
        searchText.setTextColor(Color.parseColor("#FFFFFF"));
        ((ImageView)this.searchView.findViewById(R.id.search_mag_icon)).setImageResource(R.drawable.search_white);
        ((ImageView)this.searchView.findViewById(R.id.search_close_btn)).setImageResource(R.drawable.close);
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextChange(String newText) {
                // Each change rebuilds passwords from config "passwords" with names containing the
                // query, ignoring case; an empty query keeps every entry, and loadAlerts then
                // narrows them to alerts.
                String query = newText;

                try {
                    JSONArray passwordsList = premium_alerts.this.app.config.getJSONArray("passwords");
                    premium_alerts.this.passwords = new JSONArray();

                    for(int i = 0; i < passwordsList.length(); ++i) {
                        JSONObject item = passwordsList.getJSONObject(i);
                        String name = item.getString("name");
                        name = name.toLowerCase();
                        query = query.toLowerCase();
                        if (name.contains(query)) {
                            premium_alerts.this.passwords.put(item);
                        }
                    }

                    premium_alerts.this.loadAlerts();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public final boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        this.app = (application)this.getApplication();
        this.alertList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // position indexes passwords, which loadAlerts keeps in the same order as the
                    // rows; the chosen entry is handed to the application before premium_edit
                    // opens.
                    premium_alerts.this.app.savePasswordObject(premium_alerts.this.passwords.getJSONObject(position));
                    Intent intent = new Intent(premium_alerts.this, premium_edit.class);
                    premium_alerts.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        TheftSensorMonitor.initialize(this);
        TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public final void onStateChanged(int state) {
                if (state == 100) {
                    Intent intent = new Intent(premium_alerts.this, login.class);
                    premium_alerts.this.startActivity(intent);
                }
            }
        };
    }

    @Override
    public final void onResume() {
        super.onResume();

        TheftSensorMonitor.getInstance().startMonitoring();

        // alerts have been seen: clear the pending flag
        SharedPreferences settings = this.getSharedPreferences("User", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("checkAlerts");
        editor.apply();

        // The first resume after onCreate loads normally, since returnToLogin stays false until
        // onPause.
        if (this.returnToLogin) {
            Intent intent = new Intent(this, login.class);
            this.startActivity(intent);
        } else {
            try {
                // Reloaded on every resume, so a search filter from before is dropped.
                this.passwords = this.app.config.getJSONArray("passwords");
                this.loadAlerts();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        TheftSensorMonitor.getInstance().stopMonitoring();
        this.returnToLogin = true;
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, premium_list is opened explicitly.
        Intent intent = new Intent(this, premium_list.class);
        this.startActivity(intent);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else {
            return false;
        }
    }
}
