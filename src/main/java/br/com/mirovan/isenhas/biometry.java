/*
 * Screen with a switch for the "biometry" preference. Turning the switch on stores "yes" and shows
 * the enabled animation and alert colour. Turning it off only changes the visuals and opens
 * confirm_master_key, so this screen never writes "no" itself. onResume sets the switch from the
 * stored value, treating everything except "no", including a missing key, as enabled. Back and
 * session handling follow the same premiumEmail routing and TheftSensorMonitor and paused pattern
 * as the other screens.
 */
package br.com.mirovan.isenhas;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.Switch;
import android.widget.TextView;

import br.com.mirovan.isenhas.premium.premium_settings;

import com.cunoraz.gifview.library.GifView;
import androidx.appcompat.app.AppCompatActivity;

public class biometry extends AppCompatActivity {

    public Switch enableSwitch;
    public GifView gifView;
    public TextView alertLabel;
    public boolean paused = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biometry);
        // Actionbar
        getSupportActionBar().setElevation(0.0F);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>"));
        // Inputs
        enableSwitch = (Switch)findViewById(R.id.enable);
        gifView = (GifView)findViewById(R.id.gifview);
        alertLabel = (TextView)findViewById(R.id.alert);
        // Switch
        enableSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The listener runs for onResume's setChecked calls as well whenever the state
            // actually changes. An enabled setting shown on an unchecked switch therefore writes
            // "yes" again, and switching from checked to unchecked opens confirm_master_key.
            SharedPreferences prefs = getSharedPreferences("User", MODE_PRIVATE);
            if (isChecked){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("biometry","yes");
                editor.apply();
                gifView.setGifResource(R.drawable.biometryenabled);
                alertLabel.setTextColor(Color.parseColor("#ea1b4b"));
            } else {
                gifView.setGifResource(R.drawable.biometrydisabled);
                alertLabel.setTextColor(Color.parseColor("#363638"));
                Intent intent = new Intent(biometry.this, confirm_master_key.class);
                startActivity(intent);
            }
        });


        // Session Manager
        TheftSensorMonitor.initialize(biometry.this);
        TheftSensorMonitor monitor = TheftSensorMonitor.getInstance();
        monitor.listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int state) {
                // Return to login when the session ends
                if (state == 100) {
                    Intent intent = new Intent(biometry.this, login.class);
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    public final void onResume() {
        super.onResume();
        TheftSensorMonitor.getInstance().startMonitoring();
        if (paused) {
            Intent intent = new Intent(this, login.class);
            startActivity(intent);
        } else {
            SharedPreferences prefs = getSharedPreferences("User", MODE_PRIVATE);
            String biometry = prefs.getString("biometry", "NOTOKEN");
            // A missing key returns NOTOKEN, which counts as enabled; only the exact value "no"
            // shows the disabled state.
            if (!biometry.equals("no")){
                enableSwitch.setChecked(true);
                gifView.setGifResource(R.drawable.biometryenabled);
                alertLabel.setTextColor(Color.parseColor("#ea1b4b"));
            } else {
                enableSwitch.setChecked(false);
                gifView.setGifResource(R.drawable.biometrydisabled);
                alertLabel.setTextColor(Color.parseColor("#363638"));
            }
        }
    }


    //Back button
    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        SharedPreferences prefs = getSharedPreferences("User", MODE_PRIVATE);
        // Only a stored premiumEmail selects premium_settings; the NOTOKEN default means none is
        // stored.
        if (prefs.getString("premiumEmail", "NOTOKEN").equals("NOTOKEN")) {
            Intent intent = new Intent(biometry.this, settings.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(biometry.this, premium_settings.class);
            startActivity(intent);
        }
    }

    // back button
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }


    //Force logout
    @Override
    public final void onPause() {
        super.onPause();
        TheftSensorMonitor monitor = TheftSensorMonitor.getInstance();
        monitor.stopMonitoring();
        // paused is never cleared here, so every resume after a pause opens login, including the
        // return from confirm_master_key.
        paused = true;
    }


}
