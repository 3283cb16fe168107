/*
 * Shows a static screen and decides where the user goes next. Back opens settings or
 * premium_settings depending on whether a premiumEmail is stored in the User prefs. Any resume
 * after a pause opens login, and so does a state of 100 from TheftSensorMonitor. onCreate installs
 * that listener, onPause stops monitoring and marks paused, and onResume restarts monitoring
 * before checking the mark.
 */
package br.com.mirovan.isenhas;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;

import br.com.mirovan.isenhas.premium.premium_settings;
import androidx.appcompat.app.AppCompatActivity;

public class aboutus extends AppCompatActivity {
    /**
     * Only onPause sets this and nothing here clears it, so every resume after the first pause
     * opens login.
     */
    public boolean paused = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SharedPreferences prefs = getSharedPreferences("User", Context.MODE_PRIVATE);
        // "NOTOKEN" is returned when the premiumEmail key is missing, so a user without it lands
        // on settings.
        String email = prefs.getString("premiumEmail", "NOTOKEN");
        if (email.equals("NOTOKEN")) {
            Intent intent = new Intent(this, settings.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, premium_settings.class);
            startActivity(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        TheftSensorMonitor.getInstance().stopMonitoring();
    }

    @Override
    public void onResume() {
        super.onResume();
        TheftSensorMonitor.getInstance().startMonitoring();
        if (paused) {
            Intent login = new Intent(this, login.class);
            startActivity(login);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutus);
        getSupportActionBar().setElevation(0.0F);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>"));
        TheftSensorMonitor.initialize(this);
        // Assigns the listener field of the getInstance() object, so a screen that assigns its own
        // listener later replaces this one.
        TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int state) {
                if (state == 100) {
                    Intent login = new Intent(aboutus.this, login.class);
                    startActivity(login);
                }
            }
        };
    }

    /**
     * The action-bar up arrow (android.R.id.home) acts like back. Any other item returns false, so
     * the framework handles it.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }
}
