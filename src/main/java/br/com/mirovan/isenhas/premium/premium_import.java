/*
 * Import-source picker. Each resume that does not follow a pause fills the list with eight rows,
 * each holding a name string and a drawable id under "image", and a tap opens the matching upload
 * screen. Rows are mapped by position, so the order the rows are added in onResume must match the
 * position chain in the click listener. Users whose premiumEmail and business preferences are both
 * at the "NOTOKEN" default are sent to the cloud screen instead, with "cloudtheme" set to
 * "import". Creating the screen records that the import alert was shown, and any resume after a
 * pause opens login.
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
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.TheftSensorMonitor;
import br.com.mirovan.isenhas.cloud.cloud;
import br.com.mirovan.isenhas.login;
import br.com.mirovan.isenhas.settings;

import app.callbacks.ItemAdapter;

import java.util.ArrayList;

import org.json.JSONObject;
import androidx.appcompat.app.AppCompatActivity;

public class premium_import extends AppCompatActivity {

    public ListView list;
    public application app;
    public boolean paused = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the premium_settings layout, which provides the list looked up below.
        setContentView(R.layout.premium_settings);

        // Custom Action Bar
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        Spanned styledTitle = Html.fromHtml("<font color=" + "#FFFFFF" + "  face=\"Times New Roman\">" + getString(R.string.select) + "</font>");
        getSupportActionBar().setTitle(styledTitle);

        // Initialize Variables
        list = findViewById(R.id.list);

        // Register Import Alert Shown
        SharedPreferences prefs = getSharedPreferences("User", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Written each time the screen is created, not only the first time; apply saves it
        // asynchronously.
        prefsEditor.putString("importAlert", "ok");
        prefsEditor.apply();

        app = (application)getApplication();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {
                // Preferences are read again on every tap, so a change to premiumEmail or business
                // made while this screen is open applies to the next tap.
                SharedPreferences prefs = getSharedPreferences("User", MODE_PRIVATE);
                String premiumEmail = prefs.getString("premiumEmail", "NOTOKEN");
                String business = prefs.getString("business", "NOTOKEN");
                // Only when both keys hold the default is the cloud screen opened; "cloudtheme" is
                // set to "import" first, and the screen still opens if storing it throws.
                if (premiumEmail.equals("NOTOKEN") && business.equals("NOTOKEN")) {
                    try {
                        app.putString("cloudtheme", "import");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent paywall = new Intent(premium_import.this, cloud.class);
                    startActivity(paywall);
                } else {
                    // Positions 0 to 7 follow the order the rows are added in onResume; any other
                    // position does nothing.
                    if (position == 0) {
                        Intent upload = new Intent(premium_import.this, premium_uploadgoogle.class);
                        startActivity(upload);
                    } else if (position == 1) {
                        Intent upload = new Intent(premium_import.this, premium_uploadcyclonis.class);
                        startActivity(upload);
                    } else if (position == 2) {
                        Intent upload = new Intent(premium_import.this, premium_uploadlastpass.class);
                        startActivity(upload);
                    } else if (position == 3) {
                        Intent upload = new Intent(premium_import.this, premium_uploaddashlane.class);
                        startActivity(upload);
                    } else if (position == 4) {
                        Intent upload = new Intent(premium_import.this, premium_uploadbitwarden.class);
                        startActivity(upload);
                    } else if (position == 5) {
                        Intent upload = new Intent(premium_import.this, premium_uploadsafeincloud.class);
                        startActivity(upload);
                    } else if (position == 6) {
                        Intent upload = new Intent(premium_import.this, premium_uploadroboform.class);
                        startActivity(upload);
                    } else if (position == 7) {
                        Intent upload = new Intent(premium_import.this, premium_uploadcustom.class);
                        startActivity(upload);
                    }
                }
            }
        });

        TheftSensorMonitor.initialize(this);
        // Replaces the monitor's single listener field; state 100 opens login.
        TheftSensorMonitor.getInstance().listener = state -> {
            if(state == 100) {
                Intent startHome = new Intent(this, login.class);
                startActivity(startHome);
            }
        };
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Monitoring runs only between this call and the stop in onPause.
        TheftSensorMonitor.getInstance().startMonitoring();
        // paused is set by onPause and never cleared here, so after the first pause every resume
        // opens login and the list is not rebuilt.
        if(paused){
            Intent authenticate = new Intent(this, login.class);
            startActivity(authenticate);
        } else{
            try {
                // Rows are rebuilt with a new adapter on each such resume; adding, removing or
                // reordering them shifts the positions the tap handler expects.
                ArrayList<JSONObject> items = new ArrayList<>();
                JSONObject googleItem = new JSONObject();
                googleItem.put("name", getString(R.string.google));
                googleItem.put("image", R.drawable.google);
                items.add(googleItem);
                JSONObject cyclonisItem = new JSONObject();
                cyclonisItem.put("name", getString(R.string.cyclonis));
                cyclonisItem.put("image", R.drawable.cyclonis);
                items.add(cyclonisItem);
                JSONObject lastpassItem = new JSONObject();
                lastpassItem.put("name", getString(R.string.lastpass));
                lastpassItem.put("image", R.drawable.lastpass);
                items.add(lastpassItem);
                JSONObject dashlaneItem = new JSONObject();
                dashlaneItem.put("name", getString(R.string.dashlane));
                dashlaneItem.put("image", R.drawable.dashlane);
                items.add(dashlaneItem);
                JSONObject bitwardenItem = new JSONObject();
                bitwardenItem.put("name", getString(R.string.bitwarden));
                bitwardenItem.put("image", R.drawable.bitwarden);
                items.add(bitwardenItem);
                JSONObject safeincloudItem = new JSONObject();
                safeincloudItem.put("name", getString(R.string.safeincloud));
                safeincloudItem.put("image", R.drawable.safeincloud);
                items.add(safeincloudItem);
                JSONObject roboformItem = new JSONObject();
                roboformItem.put("name", getString(R.string.roboform));
                roboformItem.put("image", R.drawable.roboform);
                items.add(roboformItem);
                JSONObject customItem = new JSONObject();
                customItem.put("name", getString(R.string.customfile));
                customItem.put("image", R.drawable.csv);
                items.add(customItem);
                ItemAdapter adapter = new ItemAdapter(this, items, 2);
                list.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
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
        // Only premiumEmail is checked here, unlike the tap handler, so a user with only business
        // set goes back to the plain settings screen rather than premium_settings.
        super.onBackPressed();
        SharedPreferences prefs = getSharedPreferences("User", MODE_PRIVATE);
        String premiumEmail = prefs.getString("premiumEmail", "NOTOKEN");
        Intent settings;
        if(premiumEmail.equals("NOTOKEN")) {
            settings = new Intent(this, settings.class);
        } else {
            settings = new Intent(this, premium_settings.class);
        }
        startActivity(settings);
    }

}
