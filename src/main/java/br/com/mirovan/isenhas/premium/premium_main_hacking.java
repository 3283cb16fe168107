/*
 * Shows the dark-web breach scan entry screen and routes the user onward. Creating it stores "ok"
 * under darkwebAlert and points the TheftSensorMonitor listener at this screen. scan() opens
 * premium_hacking for users with a premiumEmail or business value, or with fewer than 3 recorded
 * free scans, and opens the cloud screen otherwise. Monitoring stops in onPause and restarts in
 * onResume, and any resume after a pause opens login.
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

import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.TheftSensorMonitor;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.cloud.cloud;
import br.com.mirovan.isenhas.list;
import br.com.mirovan.isenhas.login;

import androidx.appcompat.app.AppCompatActivity;

public class premium_main_hacking extends AppCompatActivity {

    public application app;
    /**
     * Set in onPause and not cleared in this class, so each resume after the first pause opens
     * login.
     */
    public boolean paused = false;

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // The super call finishes this screen. "NOTOKEN", the default for a missing premiumEmail,
        // picks list, and any stored value picks premium_list.
        SharedPreferences sp = getSharedPreferences("User", Context.MODE_PRIVATE);
        String key = sp.getString("premiumEmail", "NOTOKEN");
        if(key.equals("NOTOKEN")) {
            startActivity(new Intent(this, list.class));
        }
        else {
            startActivity(new Intent(this, premium_list.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_main_hacking);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        Spanned span = Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>");
        getSupportActionBar().setTitle(span);
        app = (application)getApplication();
        SharedPreferences sp = getSharedPreferences("User", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("darkwebAlert", "ok");
        ed.apply();
        // initialize must come before getInstance. Assigning listener replaces any earlier one on
        // that instance, so state 100 now opens login from here.
        TheftSensorMonitor.initialize(this);
        TheftSensorMonitor sessionManager = TheftSensorMonitor.getInstance();
        sessionManager.listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int state) {
                if(state == 100){
                    Intent intent = new Intent(premium_main_hacking.this, login.class);
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button behaves like the back button.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        else{
            return false;
        }
    }

    public void scan(View v){
        SharedPreferences sp = getSharedPreferences("User", 0);
        String key = sp.getString("premiumEmail", "NOTOKEN");
        String key2 = sp.getString("business", "NOTOKEN");
        boolean freeScan = false;
        // With the default 0, and at 1 or 2, breachFree is below 3 and allows a free scan; at 3 it
        // no longer does.
        int scans = sp.getInt("breachFree", 0);
        if(scans < 3)
            freeScan = true;
        // subscribers always scan; everyone else only while free scans remain
        boolean canScan = !(key.equals("NOTOKEN") && key2.equals("NOTOKEN")) || freeScan;
        if(!canScan) {
            // A failure storing the theme is only logged, and the cloud screen still opens.
            try {
                app.putString("cloudtheme", "darkweb");
            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivity(new Intent(this, cloud.class));
            return;
        }
        Intent intent = new Intent(this, premium_hacking.class);
        try {
            // Cached breaches are removed before the scan screen opens; if removal throws, the
            // screen is not started.
            app.removeEntry("breaches");
            startActivity(intent);
        }
        catch (Exception e){
            e.printStackTrace();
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
        if(paused) {
            Intent intent = new Intent(premium_main_hacking.this, login.class);
            startActivity(intent);
            return;
        }
    }
}
