/*
 * Shows an authentication screen that records "isenhaswebAlert" as "ok" in the "User" preferences
 * when created. read() opens the camera screen when a premium email or business value is stored,
 * and otherwise sets the cloud theme to "web" and opens the cloud screen. Back returns to
 * premium_settings or settings depending on whether a premium email is stored, and any resume
 * after a pause opens login.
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

import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.cloud.cloud;
import br.com.mirovan.isenhas.TheftSensorMonitor;
import br.com.mirovan.isenhas.login;
import br.com.mirovan.isenhas.settings;
import androidx.appcompat.app.AppCompatActivity;

public class premium_authenticate extends AppCompatActivity {

    public application app;
    /**
     * Set in onPause and never cleared, so only the first resume stays on this screen.
     */
    public boolean returnToLogin = false;

    public premium_authenticate() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.premium_authenticate);
        getSupportActionBar().setElevation(0.0F);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>"));
        SharedPreferences settings = this.getSharedPreferences("User", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Written in onCreate, so the value is stored as soon as this screen opens, before any
        // button is used.
        editor.putString("isenhaswebAlert", "ok");
        editor.apply();
        this.app = (application)this.getApplication();

        TheftSensorMonitor.initialize(this);
        // The shared monitor's listener now points at this screen; state 100 opens login.
        TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public final void onStateChanged(int state) {
                if (state == 100) {
                    Intent intent = new Intent(premium_authenticate.this, login.class);
                    premium_authenticate.this.startActivity(intent);
                }
            }
        };
    }

    @Override
    public final void onResume() {
        super.onResume();

        TheftSensorMonitor.getInstance().startMonitoring();

        if (this.returnToLogin) {
            Intent intent = new Intent(this, login.class);
            this.startActivity(intent);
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
        SharedPreferences prefs = this.getSharedPreferences("User", MODE_PRIVATE);
        // "NOTOKEN" is the default when the key is absent, so it stands for no stored premium
        // email.
        String premiumEmail = prefs.getString("premiumEmail", "NOTOKEN");
        Intent intent;
        if (premiumEmail.equals("NOTOKEN")) {
            intent = new Intent(this, settings.class);
        } else {
            intent = new Intent(this, premium_settings.class);
        }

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

    public void read(View v) {
        // Mode 0 is MODE_PRIVATE, the same "User" file read in onBackPressed.
        SharedPreferences settings = this.getSharedPreferences("User", 0);
        String premiumEmail = settings.getString("premiumEmail", "NOTOKEN");
        String business = settings.getString("business", "NOTOKEN");
        Intent intent;
        // Either stored value is enough for the camera; only with neither does the cloud path run.
        if (!premiumEmail.equals("NOTOKEN") || !business.equals("NOTOKEN")) {
            intent = new Intent(this, premium_camera.class);
        } else {
            try {
                // A failure storing the theme is only logged, so the cloud screen still opens.
                this.app.putString("cloudtheme", "web");
            } catch (Exception e) {
                e.printStackTrace();
            }

            intent = new Intent(this, cloud.class);
        }

        this.startActivity(intent);
    }
}
