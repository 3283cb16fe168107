/*
 * Shows a static page under the dark action bar and returns to login whenever the screen resumes
 * after being left or the theft monitor reports state 100. Back and the home arrow both lead to
 * settings for free users, or to premium_settings when a premium email is stored.
 */
package br.com.mirovan.isenhas;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;

import br.com.mirovan.isenhas.premium.premium_settings;
import androidx.appcompat.app.AppCompatActivity;

/**
 * "What's new" page, opened once from cloud_business_email's back while config holds "new_update";
 * a static page like terms, with the same session handling. State 100, or any resume after a
 * pause, sends the user to login.
 */
public class new_update extends AppCompatActivity {
    /**
     * Set in onPause and never cleared, so only the first onResume, right after onCreate, skips
     * the login redirect.
     */
    public boolean paused = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_update);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>"));

        TheftSensorMonitor.initialize(this);

        TheftSensorMonitor monitor = TheftSensorMonitor.getInstance();

        // Assigning the shared monitor's listener replaces whatever the previous screen set, so
        // this screen reacts to events until another screen assigns its own.
        monitor.listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int state) {
                if(state == 100){
                    Intent intent = new Intent(new_update.this, login.class);
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();

        SharedPreferences mPrefs = getSharedPreferences("User", MODE_PRIVATE);
        String premiumEmail = mPrefs.getString("premiumEmail", "NOTOKEN");
        Intent intent;

        // Only the "NOTOKEN" default means a free user; any stored value, even an empty one, picks
        // premium_settings.
        if(premiumEmail.equals("NOTOKEN")){
            //normal
             intent = new Intent(this, settings.class);
        }else{
            //cloud
             intent = new Intent(this, premium_settings.class);
        }

        startActivity(intent);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow reuses the back handling, so both take the same route.
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Monitoring stops while away and restarts in onResume, before the paused check.
        TheftSensorMonitor.getInstance().stopMonitoring();
        paused = true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        TheftSensorMonitor.getInstance().startMonitoring();
        if (paused)
        {
            Intent intent = new Intent(this, login.class);
            startActivity(intent);
        }
    }

}
