/*
 * Lets the user turn the smart paths feature on or off. The choice is stored as "paths" set to
 * "yes" or "no" in the "User" preferences, and the screen shows a matching icon and alert colour.
 * Opening the screen sets pathsAlert to "ok", which clears the badge premium_settings shows on its
 * smart folders row. A toggle by a user with neither a premium email nor a business value opens
 * the cloud screen instead of saving. onResume restores the saved state while switchSetByCode is
 * set, and as in premium_settings, any resume after a pause goes to login.
 */
package br.com.mirovan.isenhas.premium;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.TheftSensorMonitor;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.cloud.cloud;
import br.com.mirovan.isenhas.login;
import br.com.mirovan.isenhas.settings;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import androidx.appcompat.app.AppCompatActivity;

public class premium_smartpaths extends AppCompatActivity {
    
    /**
     * Restored from "paths" in onResume; user changes are handled by the listener set in onCreate.
     */
    public Switch pathsSwitch;
    public ImageView icon;
    public TextView alertText;
    /**
     * Set in onPause and not cleared here, so once paused, every later onResume opens login.
     */
    public boolean paused = false;
    /** Set while onResume restores the stored state, so the listener does not take it for a toggle. */
    public boolean switchSetByCode = false;
    public application app;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_smartpaths);

        {   //Change action bar color
            //Customizing Action Bar (visual)
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
            String text = "<font color=#595959  face=\"Times New Roman\">" + "" + "</font>";
            getSupportActionBar().setTitle(Html.fromHtml(text));
        }

        pathsSwitch = findViewById(R.id.enable);
        icon = findViewById(R.id.image);
        alertText = findViewById(R.id.alert);
        app = (application) getApplication();

        SharedPreferences sharedPreferences = getSharedPreferences("User", MODE_PRIVATE);
        //Alert hide code
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // apply writes to disk asynchronously, but the in-memory value is visible at once to later
        // getString calls, such as the one in premium_settings.onResume.
        editor.putString("pathsAlert", "ok");
        editor.apply();

        pathsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Returns before any check, so a restore from onResume writes nothing and logs no
                // event.
                if (switchSetByCode) {
                    return;
                }

                SharedPreferences sharedPreferences = getSharedPreferences("User", MODE_PRIVATE);
                String premiumEmail = sharedPreferences.getString("premiumEmail", "NOTOKEN");
                String business = sharedPreferences.getString("business", "NOTOKEN");

                // Both keys must still hold the "NOTOKEN" default for this branch; if either one
                // is present, the toggle saves. A failure to store cloudtheme is printed, and
                // cloud is still opened.
                if(premiumEmail.equals("NOTOKEN") && business.equals("NOTOKEN")){
                    try {
                        app.putString("cloudtheme", "smartpaths");
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(premium_smartpaths.this, cloud.class);
                    startActivity(intent);
                }
                else if (isChecked) {
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(premium_smartpaths.this);
                    Bundle bundle = new Bundle();
                    firebaseAnalytics.logEvent("smartpaths_on", bundle);

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The literal "yes" is what onResume compares against to restore the switch as
                    // on.
                    editor.putString("paths", "yes");
                    editor.apply();

                    try {
                        // Both branches set getpasswords to "ok" through the application object,
                        // so a toggle in either direction records the same flag.
                        app.putString("getpasswords", "ok");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    icon.setImageResource(R.drawable.smartpath);
                    alertText.setTextColor(Color.parseColor("#ea1b4b"));
                }
                else {
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(premium_smartpaths.this);
                    Bundle bundle = new Bundle();
                    firebaseAnalytics.logEvent("smartpaths_off", bundle);

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("paths", "no");
                    editor.apply();

                    try {
                        app.putString("getpasswords", "ok");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    icon.setImageResource(R.drawable.smartpathdisabled);
                    alertText.setTextColor(Color.parseColor("#363638"));
                }
            }
        });

        //Session timeout variables and initialization
        TheftSensorMonitor.initialize(this);
        TheftSensorMonitor sessionManager = TheftSensorMonitor.getInstance();
        sessionManager.listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int event) {
                if (event == 100) {
                    // Send user to login page
                    Intent intent = new Intent(premium_smartpaths.this, login.class);
                    startActivity(intent);
                }
            }
        };

    }

    @Override
    public final void onBackPressed() {
        // The back target depends on premiumEmail alone: without it, the plain settings screen
        // opens even when business is set.
        super.onBackPressed();

        SharedPreferences sharedPreferences = getSharedPreferences("User", MODE_PRIVATE);
        String premiumEmail = sharedPreferences.getString("premiumEmail", "NOTOKEN");
        if (premiumEmail.equals("NOTOKEN")){
            Intent intent = new Intent(premium_smartpaths.this, settings.class);
            startActivity(intent);
        }
        else {
            Intent intent = new Intent(premium_smartpaths.this, premium_settings.class);
            startActivity(intent);
        }

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //Goes to the backwards activity when the bar button is pressed
        if (id == android.R.id.home) {

            // The up arrow reuses the back path so both choose the same target screen.
            onBackPressed();
            return true;
        }

        return false;
    }

    //Session timeout methods
    @Override
    public final void onPause() {
        super.onPause();

        TheftSensorMonitor sessionManager = TheftSensorMonitor.getInstance();
        // The monitor is paused with the screen and restarted in onResume.
        sessionManager.stopMonitoring();
        paused = true;
    }

    @Override
    public final void onResume() {
        super.onResume();

        TheftSensorMonitor sessionManager = TheftSensorMonitor.getInstance();
        sessionManager.startMonitoring();

        // After a pause the switch state is not restored; login is started instead.
        if (paused){
            //Send user to login page
            Intent intent = new Intent(premium_smartpaths.this, login.class);
            startActivity(intent);
        }
        else {
            SharedPreferences sharedPreferences = getSharedPreferences("User", MODE_PRIVATE);
            // Any value other than "yes", including the "NOTOKEN" default before the first toggle,
            // shows the disabled state.
            String paths = sharedPreferences.getString("paths", "NOTOKEN");
            if (paths.equals("yes")){
                // setChecked notifies the listener when the state actually changes; the flag
                // keeps restoring "yes" from running its premium check, analytics event and
                // preference writes.
                switchSetByCode = true;
                pathsSwitch.setChecked(true);
                switchSetByCode = false;
                icon.setImageResource(R.drawable.smartpath);
                alertText.setTextColor(Color.parseColor("#ea1b4b"));
            }
            else {
                pathsSwitch.setChecked(false);
                icon.setImageResource(R.drawable.smartpathdisabled);
                alertText.setTextColor(Color.parseColor("#363638"));
            }

        }

    }

}
