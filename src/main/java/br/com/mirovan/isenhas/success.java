/*
 * Shows a success screen whose button continues to the password list, choosing the premium list
 * when a premium email is stored. It installs a theft-sensor listener that opens login on state
 * 100. Monitoring stops on pause and restarts on resume, and any resume after a pause also sends
 * the user to login.
 */
package br.com.mirovan.isenhas;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import br.com.mirovan.isenhas.premium.premium_list;
import androidx.appcompat.app.AppCompatActivity;

public class success extends AppCompatActivity {
    /**
     * True after the first onPause and never cleared, so each later onResume opens login.
     */
    public boolean paused = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.success);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>"));

        TheftSensorMonitor.initialize(this);

        TheftSensorMonitor monitor = TheftSensorMonitor.getInstance();

        // This replaces the monitor's listener; state 100 sends the user to login.
        monitor.listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int state) {
                if(state == 100){
                    Intent intent = new Intent(success.this, login.class);
                    startActivity(intent);
                }
            }
        };


    }

    public void next(View view){
        SharedPreferences mPrefs = getSharedPreferences("User", MODE_PRIVATE);
        // The "NOTOKEN" default marks a missing premiumEmail, so only an absent entry selects the
        // normal list; any stored value selects the premium list.
        String premiumEmail = mPrefs.getString("premiumEmail", "NOTOKEN");
        Intent intent;

        if(premiumEmail.equals("NOTOKEN")){
            //normal
             intent = new Intent(this, list.class);
        }else{
            //cloud
             intent = new Intent(this, premium_list.class);
        }

        startActivity(intent);
    }


    @Override
    public final void onPause() {
        super.onPause();
        TheftSensorMonitor.getInstance().stopMonitoring();
        paused = true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Monitoring restarts before the paused check, so it runs even when this resume only opens
        // login.
        TheftSensorMonitor.getInstance().startMonitoring();
        if (paused)
        {
            Intent intent = new Intent(this, login.class);
            startActivity(intent);
        }
    }

}
