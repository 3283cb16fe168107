/*
 * Shows the user's stored entries from the "Passwords" SQLite table in a list with decrypted
 * names, a live search filter, a footer row and a floating add menu for password, note and pix
 * entries. onResume reloads the table into the shared `passwords` array and decrypts display
 * fields in place. It also counts reused or weak passwords into alertTotal and rebuilds the
 * ItemAdapter, and the search listener repeats that load but keeps only rows whose name matches.
 * onCreateOptionsMenu wires the alerts, settings and breach-check actions, handing `passwords` to
 * the application through putArray before opening the alerts or breach screens. Once onPause has
 * set `paused`, onResume sends the user to login or welcome instead of reloading.
 */
package br.com.mirovan.isenhas;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import callbacks.AlertCountUpdater;
import app.callbacks.ItemAdapter;
import callbacks.SettingsBadgeUpdater;

import database.DatabaseHelper;
import strength.PasswordStrength;

import com.tooltip.Tooltip;

import br.com.mirovan.isenhas.cloud.cloud;
import br.com.mirovan.isenhas.cloud.completealert;
import br.com.mirovan.isenhas.premium.premium_main_hacking;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.appcompat.app.AppCompatActivity;

public class list extends AppCompatActivity {

    /**
     * Holds the rows being listed, in the same order as the adapter's data before its footer, so
     * list positions index straight into it. onResume fills it with every row and the search
     * listener with only the matches; both decrypt name, observation and description in place,
     * while password keeps its stored value.
     */
    public JSONArray passwords = new JSONArray();
    public ListView listView;
    public SearchView searchView;
    public application app;
    public LinearLayout emptyLayout;
    public RelativeLayout shadow;
    public ImageButton noteButton, passwordButton, pixButton, addButton;
    public TextView noteText, pixText, passwordText;
    /**
     * paused is set by onPause and is not cleared anywhere here, so after the first pause every
     * later onResume redirects instead of reloading the list.
     */
    public boolean premiumUser = false, addMenuOpen = false, paused = false;
    public Tooltip startPopup, breachesPopup;
    public TextView alertCount, settingsCount;
    /**
     * Written only by onResume; onCreateOptionsMenu reads it for the alerts badge, and it is 0
     * until onResume has run.
     */
    public int alertTotal;
    public MenuItem alertItem, settingsItem;
    public MenuItem hackingItem, hackingAlertItem;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list);

        // Actionbar
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#FFFFFF  face=\"Times New Roman\">" + getString(R.string.app_name) + "</font>"));

        emptyLayout = findViewById(R.id.empty);
        // FLAG_SECURE makes Android treat the window as secure, which keeps its contents out of
        // screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        listView = (ListView) findViewById(R.id.list);
        searchView = (SearchView) findViewById(R.id.search);

        searchView.setQueryHint(getString(R.string.list_find));
        searchView.setIconifiedByDefault(false);

        shadow = (RelativeLayout) findViewById(R.id.shadow);
        shadow.setVisibility(View.INVISIBLE);
        noteButton = (ImageButton) findViewById(R.id.noteButton);
        passwordButton = (ImageButton) findViewById(R.id.passwordButton);
        addButton = (ImageButton) findViewById(R.id.addButton);
        // The add menu's buttons and labels start hidden; add() shows or hides all of them
        // together with the shadow.
        noteButton.setVisibility(View.GONE);
        passwordButton.setVisibility(View.GONE);

        noteText = (TextView) findViewById(R.id.notetext);
        passwordText = (TextView) findViewById(R.id.passwordtext);
        noteText.setVisibility(View.GONE);
        passwordText.setVisibility(View.GONE);

        pixText = (TextView) findViewById(R.id.pixtext);
        pixButton = (ImageButton) findViewById(R.id.pixButton);
        pixText.setVisibility(View.GONE);
        pixButton.setVisibility(View.GONE);

        // The search field's colours and icons are changed through the SearchView's inner views,
        // looked up by their appcompat ids.
        TextView searchEditText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(Color.parseColor("#A4A4A4"));
        searchEditText.setTextColor(Color.WHITE);
        ImageView searchViewIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        searchViewIcon.setImageResource(R.drawable.search_white);
        ImageView closeBtn = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeBtn.setImageResource(R.drawable.close);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {

                // Each change of the query reads the whole table again and builds a fresh
                // `passwords`, so matching starts from stored rows whose names are still encrypted
                // rather than from the array onResume already decrypted.
                try {

                    Cursor cursor;

                    SQLiteOpenHelper dbHelper = new DatabaseHelper(getBaseContext());
                    String[] columns = {"id", "name", "password", "observation", "old", "type", "aes", "description"};
                    SQLiteDatabase database = dbHelper.getReadableDatabase();

                    cursor = database.query("Passwords",columns,null,null,null,null,null,null);
                    if(cursor != null){
                        cursor.moveToFirst();
                    }

                    database.close();

                    JSONArray tempPasswords = application.cursorToJson(cursor);

                    passwords = new JSONArray();

                    for(int a=0; a<tempPasswords.length(); a++){
                        JSONObject jsonObject = tempPasswords.getJSONObject(a);
                        // Matching is case-insensitive and checks the decrypted name only: the
                        // query "Ban" becomes "ban" and keeps an entry named "MyBank", because
                        // "mybank" contains it.
                        if(app.decrypt(jsonObject.getString("name")).toLowerCase().contains(s.toLowerCase())){
                            passwords.put(jsonObject);
                        }
                    }
                    Log.e("pass", ""+passwords.length());
                    ArrayList<Object> data = new ArrayList<>();
                    for(int a=0; a<passwords.length(); a++){
                        JSONObject jsonObject = passwords.getJSONObject(a);
                        // Names, observations and descriptions are decrypted in place on the same
                        // objects now held by `passwords`, as onResume does. The password field
                        // stays as stored.
                        jsonObject.put("name", app.decrypt(jsonObject.getString("name")));
                        if(!jsonObject.isNull("observation")){
                            jsonObject.put("observation", jsonObject.isNull("aes") ? jsonObject.getString("observation") : app.decrypt(jsonObject.getString("observation")));
                        }
                        if(!jsonObject.isNull("description")){
                            jsonObject.put("description", app.decrypt(jsonObject.getString("description")));
                        }
                        data.add(jsonObject);
                    }


                    // The footer counts every stored row, not the matches: with 12 rows and a
                    // query matching 3, the list shows 3 entries and a footer starting with "12 ".
                    String text = tempPasswords.length() + " " + getString(R.string.list_limit);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("footer", text);
                    // premiumUser here is the value last computed by onResume; the search does not
                    // recompute it.
                    jsonObject.put("uncomplete", premiumUser);

                    data.add(jsonObject);

                    ItemAdapter adapter = new ItemAdapter(list.this, data, 1);
                    listView.setAdapter(adapter);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        // app is assigned after the search listener is registered; the listener reads it only when
        // the query text changes.
        app = (application) getApplication();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // position indexes `passwords` directly. The footer row sits one past its last
                    // index, so tapping it makes getJSONObject throw, and the catch only prints
                    // the trace.
                    app.savePasswordObject(passwords.getJSONObject(position));
                    Intent i ;

                    // A null type marks a password entry and "note" marks a note; any other type
                    // value opens the pix screen.
                    if(passwords.getJSONObject(position).isNull("type")){
                        i = new Intent(list.this, result.class);
                    }
                    else if(passwords.getJSONObject(position).getString("type").equals("note")){
                        i = new Intent(list.this, resultnote.class);
                    }
                    else {
                        i = new Intent(list.this, resultpix.class);
                    }

                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The monitor is set up once with this activity and given a listener; monitoring itself is
        // started in onResume and stopped in onPause.
        TheftSensorMonitor.initialize(this);

        TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int state) {
                // Only a reported state of 100 opens the login screen; every other state is
                // ignored here.
                if (state == 100) {
                    Intent intent = new Intent(list.this, login.class);
                    startActivity(intent);
                }
            }
        };

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings, menu);

        // alertas
        View alertActionView = menu.findItem(R.id.actionAlert).getActionView();
        alertCount = alertActionView.findViewById(R.id.txtCount);
        alertItem = menu.findItem(R.id.actionAlert);
        hackingAlertItem = menu.findItem(R.id.actionHacking);
        // count is the value onResume last stored in alertTotal, or 0 if onResume has not run yet.
        int count = alertTotal;

        SharedPreferences prefs = getSharedPreferences("User", MODE_PRIVATE);

        String checkAlerts = prefs.getString("checkAlerts", "NOTOKEN");


        // When the "checkAlerts" preference is "ok", AlertCountUpdater applies the badge count on
        // the UI thread. Otherwise the count text is hidden while the alert action stays visible,
        // and any failure doing so is ignored.
        if(checkAlerts.equals("ok")){
            if (count >= 0) {
                runOnUiThread(new AlertCountUpdater(this, count));

            }
        }
        else {
            try{
                alertCount.setVisibility(View.GONE);
                alertItem.setVisible(true);
            }catch (Exception e){

            }
        }
        alertActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The alerts screen receives the list through the application object. At this
                    // point `passwords` holds decrypted names and, during a search, only the
                    // matching rows.
                    app.putArray("passwords", passwords);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent i = new Intent(list.this, alerts.class);
                startActivity(i);
            }
        });

        //settings
        View settingsActionView = menu.findItem(R.id.actionSettings).getActionView();
        settingsCount = settingsActionView.findViewById(R.id.txtCount);
        settingsItem = menu.findItem(R.id.actionSettings);

        prefs = getSharedPreferences("User", MODE_PRIVATE);

        // The settings badge is updated on the UI thread by SettingsBadgeUpdater, separately from
        // the alert count.
        runOnUiThread(new SettingsBadgeUpdater(this));

        String darkwebAlert = prefs.getString("darkwebAlert", "NOTOKEN");

        // hacking
        View hackingActionView = menu.findItem(R.id.actionHacking).getActionView();
        hackingActionView.findViewById(R.id.txtCount).setVisibility(View.GONE);
        hackingItem = menu.findItem(R.id.actionHacking);

        // The breach-check tooltip is anchored under the hacking action only while "darkwebAlert"
        // is not "ok" and `passwords` holds at least one entry.
        if(!darkwebAlert.equals("ok") && passwords.length() > 0){
            SpannableString hint = new SpannableString(getString(R.string.check_breaches_here));

            Tooltip.Builder tooltip = new Tooltip.Builder(hackingAlertItem);
            tooltip.setCornerRadius(10f);
            tooltip.setGravity(Gravity.BOTTOM);
            tooltip.setBackgroundColor(getResources().getColor(R.color.row));
            tooltip.setText(hint);
            tooltip.setOnClickListener(new com.tooltip.OnClickListener() {
                @Override
                public void onClick(Tooltip t) {
                    // The tap acts only while the tooltip is still showing: it hands the list
                    // over, opens the breach screen and dismisses the tooltip.
                    if(breachesPopup.isShowing()){
                        try {
                            app.putArray("passwords", passwords);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent i = new Intent(list.this, premium_main_hacking.class);
                        startActivity(i);
                        breachesPopup.dismiss();
                    }
                }
            });
            breachesPopup = tooltip.show();
        }


        settingsActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(list.this, settings.class);
                startActivity(i);
            }
        });

        hackingActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    app.putArray("passwords", passwords);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent i = new Intent(list.this, premium_main_hacking.class);
                startActivity(i);
            }
        });

        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Monitoring restarts on every resume, including resumes that then redirect to login or
        // welcome.
        TheftSensorMonitor.getInstance().startMonitoring();

        // A stored "masterKey" sends the user to login, and its absence sends them to welcome; the
        // list is not reloaded. matches treats "NOTOKEN" as a regex, but it has no special
        // characters, so it acts as an equality test.
        if(paused){

            SharedPreferences prefs = getSharedPreferences("User", MODE_PRIVATE);
            String masterKey = prefs.getString("masterKey", "NOTOKEN");

            Intent intent;
            if(!masterKey.matches("NOTOKEN")){
                intent = new Intent(list.this, login.class);
            }
            else {
                intent = new Intent(list.this, welcome.class);
            }
            startActivity(intent);
        }
        else {
            try {
                // app.config is replaced with an empty object before each reload.
                app.config = new JSONObject();
                Cursor cursor;

                SQLiteOpenHelper dbHelper = new DatabaseHelper(getBaseContext());
                String[] columns = {"id", "name", "password", "observation", "old", "type", "aes", "description"};
                SQLiteDatabase database = dbHelper.getReadableDatabase();

                cursor = database.query("Passwords",columns,null,null,null,null,null,null);
                if(cursor != null){
                    cursor.moveToFirst();
                }

                database.close();

                passwords = application.cursorToJson(cursor);

                Log.e("", "" + passwords.length());
                // With no rows, the list and the search field are hidden and the empty layout is
                // shown. A tooltip above the add button then opens the add menu when tapped and
                // dismisses itself.
                if (passwords.length() == 0) {
                    listView.setVisibility(View.INVISIBLE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.INVISIBLE);
                    SpannableString hint = new SpannableString(getString(R.string.start_here));

                    Tooltip.Builder tooltip = new Tooltip.Builder(addButton);
                    tooltip.setCornerRadius(10f);
                    tooltip.setGravity(Gravity.TOP);
                    tooltip.setBackgroundColor(getResources().getColor(R.color.row));
                    tooltip.setTextColor(getResources().getColor(R.color.white));
                    tooltip.setText(hint);
                    tooltip.setOnClickListener(new com.tooltip.OnClickListener() {
                        @Override
                        public void onClick(Tooltip t) {
                            if(startPopup.isShowing()){
                                add(null);
                                startPopup.dismiss();
                            }
                        }
                    });
                    startPopup = tooltip.show();

                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.INVISIBLE);
                    searchView.setVisibility(View.VISIBLE);
                }
                SharedPreferences settings = getSharedPreferences("User", 0);

                String userPremium = settings.getString("premiumEmail", "NOTOKEN");

                String premiumStatus = settings.getString("premium", "NOTOKEN");

                // premium bought but no account e-mail registered yet
                if (premiumStatus.equals("ok") && userPremium.equals("NOTOKEN")) {
                    premiumUser = true;
                } else {
                    premiumUser = false;
                }

                ArrayList<Object> data = new ArrayList<>();

                // counts reused or weak passwords for the alerts badge
                alertTotal = 0;

                // Each row's name is decrypted in place. The password is decrypted only into a
                // local for the strength check, so the object keeps the stored value.
                for(int a=0; a<passwords.length(); a++){
                    JSONObject jsonObject =passwords.getJSONObject(a);
                    jsonObject.put("name", app.decrypt(jsonObject.getString("name")));
                    String decryptedPassword = app.decrypt(jsonObject.getString("password"));
                    PasswordStrength passwordStrength = application.passwordStrength(decryptedPassword);

                    // Only rows with a null type, which are password entries, can raise alerts;
                    // note and pix rows still get a strength computed, but it is not used.
                    if(jsonObject.isNull("type")){
                        int samePassTotal = 0;
                        // Reuse compares the stored password strings across all rows, the row
                        // itself included, so samePassTotal is at least 1. Two entries sharing one
                        // value each exceed 1, adding 2 to alertTotal.
                        for(int n=0; n<passwords.length(); n++){
                            String storedPassword = jsonObject.getString("password");
                            String otherPassword = passwords.getJSONObject(n).getString("password");

                            if(otherPassword.equals(storedPassword)){
                                samePassTotal++;
                            }
                        }

                        if(samePassTotal > 1){
                            alertTotal++;
                        }
                        else {
                            // A row without reuse is looked up by its lowercased decrypted name.
                            // Categories containing "bank", "document" or "note" are skipped; any
                            // other row counts when its strength label text reads "Weak" or
                            // "Medium".
                            String category =  application.getServiceInfo(jsonObject.getString("name").toLowerCase()).getString("category");
                            if(category.contains("bank") || category.contains("document") || category.contains("note")){
                                // Ignore bank, document and note services
                            }
                            else {
                                if (getText(passwordStrength.labelRes).equals("Weak") || getText(passwordStrength.labelRes).equals("Medium")) {
                                    alertTotal++;
                                }
                            }
                        }
                    }

                    // The observation is decrypted only when "aes" is non-null, so rows with a
                    // null aes keep the stored text. The description is decrypted whenever it is
                    // present.
                    if(!jsonObject.isNull("observation")){
                        jsonObject.put("observation", jsonObject.isNull("aes") ? jsonObject.getString("observation") : app.decrypt(jsonObject.getString("observation")));
                    }
                    if(!jsonObject.isNull("description")){
                        jsonObject.put("description", app.decrypt(jsonObject.getString("description")));
                    }


                    if(!jsonObject.isNull("type")){
                        jsonObject.put("type", jsonObject.getString("type"));
                    }

                    data.add(jsonObject);
                }

                // The footer is the row count followed by the list_limit string, so 5 rows give "5
                // " plus that text. It is appended after every entry, which keeps positions 0 to
                // n-1 aligned with `passwords`.
                String text = passwords.length() + " " + getString(R.string.list_limit);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("footer", text);
                jsonObject.put("uncomplete", premiumUser);
                data.add(jsonObject);

                ItemAdapter adapter = new ItemAdapter(this, data, 1);
                listView.setAdapter(adapter);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // moveTaskToBack sends the task to the background instead of finishing this activity, so
        // pressing back hides the app and leaves the list in place.
        moveTaskToBack(true);
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        // Settings consumes the click and returns true. The hacking action hands the list over,
        // opens the breach screen, then falls through to the superclass result.
        switch (item.getItemId()) {
            case R.id.actionSettings:
                i = new Intent(this, settings.class);
                startActivity(i);
                return true;

            case R.id.actionHacking:
                try {
                    app.putArray("passwords", passwords);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                i = new Intent(this, premium_main_hacking.class);
                startActivity(i);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void add(View view) {

        // The start tooltip is dismissed on any toggle so it cannot stay over the opened menu.
        if(startPopup != null && startPopup.isShowing()){
            startPopup.dismiss();
        }

        // addMenuOpen decides the direction. Opening shows the shadow, buttons and labels and
        // switches to the selected circle; the next call reverses each of these steps.
        if (!addMenuOpen) {
            addMenuOpen = true;
            shadow.setVisibility(View.VISIBLE);
            passwordButton.setVisibility(View.VISIBLE);
            noteButton.setVisibility(View.VISIBLE);
            noteText.setVisibility(View.VISIBLE);
            passwordText.setVisibility(View.VISIBLE);
            pixButton.setVisibility(View.VISIBLE);
            pixText.setVisibility(View.VISIBLE);
            addButton.setBackground(ContextCompat.getDrawable(this, R.drawable.circleselected));
        } else {
            shadow.setVisibility(View.INVISIBLE);
            addMenuOpen = false;
            passwordButton.setVisibility(View.GONE);
            noteButton.setVisibility(View.GONE);
            noteText.setVisibility(View.GONE);
            passwordText.setVisibility(View.GONE);
            pixText.setVisibility(View.GONE);
            pixButton.setVisibility(View.GONE);
            addButton.setBackground(ContextCompat.getDrawable(this, R.drawable.circle));
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Stopping the monitor here pairs with the start in onResume. Setting paused makes the
        // next onResume redirect instead of reloading.
        TheftSensorMonitor.getInstance().stopMonitoring();
        paused = true;
    }

    public void shadowhide(View view) {
        // The shadow is visible only while the menu is open, so this toggle always closes the
        // menu.
        add(null);
    }

    public void password(View view) {
        Intent intent = new Intent(list.this, add.class);
        startActivity(intent);
    }

    public void note(View view) {
        Intent intent = new Intent(list.this, addnote.class);
        startActivity(intent);
    }

    public void premium(View view) {
        Intent intent;
        // Premium users go to completealert. Everyone else first has "cloudtheme" set to
        // "default", with a storage failure only printed, and is then sent to cloud.
        if (premiumUser) {
            intent = new Intent(list.this, completealert.class);
        } else {
            try {
                app.putString("cloudtheme", "default");
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent = new Intent(list.this, cloud.class);
        }
        startActivity(intent);
    }

    public void pix(View view) {
        Intent intent = new Intent(list.this, addpix.class);
        startActivity(intent);
    }

}
