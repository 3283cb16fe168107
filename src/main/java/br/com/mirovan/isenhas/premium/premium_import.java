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
        setContentView(R.layout.premium_settings);

        // Custom Action Bar
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        Spanned styledTitle = Html.fromHtml("<font color=" + "#FFFFFF" + "  face=\"Times New Roman\">" + getString(R.string.select) + "</font>");
        getSupportActionBar().setTitle(styledTitle);

        // Initialize Variables
        list = (ListView)findViewById(R.id.list);

        // Register Import Alert Shown
        SharedPreferences prefs = getSharedPreferences("User", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("importAlert", "ok");
        prefsEditor.apply();

        app = (application)getApplication();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {
                SharedPreferences prefs = getSharedPreferences("User", MODE_PRIVATE);
                String premiumEmail = prefs.getString("premiumEmail", "NOTOKEN");
                String business = prefs.getString("business", "NOTOKEN");
                if (premiumEmail.equals("NOTOKEN") && business.equals("NOTOKEN")) {
                    try {
                        app.putString("cloudtheme", "import");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent ci = new Intent(premium_import.this, cloud.class);
                    startActivity(ci);
                } else {
                    if (position == 0) {
                        Intent upload = new Intent(premium_import.this, premium_uploadgoogle.class);
                        startActivity(upload);
                    } else if (position == 1) {
                        Intent upload2 = new Intent(premium_import.this, premium_uploadcyclonis.class);
                        startActivity(upload2);
                    } else if (position == 2) {
                        Intent upload3 = new Intent(premium_import.this, premium_uploadlastpass.class);
                        startActivity(upload3);
                    } else if (position == 3) {
                        Intent upload4 = new Intent(premium_import.this, premium_uploaddashlane.class);
                        startActivity(upload4);
                    } else if (position == 4) {
                        Intent upload5 = new Intent(premium_import.this, premium_uploadbitwarden.class);
                        startActivity(upload5);
                    } else if (position == 5) {
                        Intent upload6 = new Intent(premium_import.this, premium_uploadsafeincloud.class);
                        startActivity(upload6);
                    } else if (position == 6) {
                        Intent upload7 = new Intent(premium_import.this, premium_uploadroboform.class);
                        startActivity(upload7);
                    } else if (position == 7) {
                        Intent upload8 = new Intent(premium_import.this, premium_uploadcustom.class);
                        startActivity(upload8);
                    }
                }
            }
        });

        TheftSensorMonitor.initialize(this);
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
        TheftSensorMonitor.getInstance().startMonitoring();
        if(paused){
            Intent authenticate = new Intent(this, login.class);
            startActivity(authenticate);
        } else{
            try {
                ArrayList<JSONObject> items = new ArrayList<>();
                JSONObject firstItem = new JSONObject();
                firstItem.put("name", getString(R.string.google));
                firstItem.put("image", R.drawable.google);
                items.add(firstItem);
                JSONObject secondItem = new JSONObject();
                secondItem.put("name", getString(R.string.cyclonis));
                secondItem.put("image", R.drawable.cyclonis);
                items.add(secondItem);
                JSONObject thirdItem = new JSONObject();
                thirdItem.put("name", getString(R.string.lastpass));
                thirdItem.put("image", R.drawable.lastpass);
                items.add(thirdItem);
                JSONObject fourthItem = new JSONObject();
                fourthItem.put("name", getString(R.string.dashlane));
                fourthItem.put("image", R.drawable.dashlane);
                items.add(fourthItem);
                JSONObject sixItem = new JSONObject();
                sixItem.put("name", getString(R.string.bitwarden));
                sixItem.put("image", R.drawable.bitwarden);
                items.add(sixItem);
                JSONObject seventhItem = new JSONObject();
                seventhItem.put("name", getString(R.string.safeincloud));
                seventhItem.put("image", R.drawable.safeincloud);
                items.add(seventhItem);
                JSONObject eightItem = new JSONObject();
                eightItem.put("name", getString(R.string.roboform));
                eightItem.put("image", R.drawable.roboform);
                items.add(eightItem);
                JSONObject fiveItem = new JSONObject();
                fiveItem.put("name", getString(R.string.customfile));
                fiveItem.put("image", R.drawable.csv);
                items.add(fiveItem);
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
