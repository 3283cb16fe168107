/*
 * Lets the user turn theft protection on or off and pick a sensitivity, both kept in the "User"
 * preferences as "theft" ("yes" or "no") and "theftValue". The switch listener and onResume apply
 * the same on or off view state: the image, the alert text colour, the visibility of the
 * sensitivity controls and whether the shared monitor runs. Every sensitivity change restarts the
 * monitor. While this screen owns the listener, state 100 shows a test dialog instead of leading
 * to login, and monitoring stays off until that dialog is dismissed.
 */
package br.com.mirovan.isenhas;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import br.com.mirovan.isenhas.premium.premium_settings;
import androidx.appcompat.app.AppCompatActivity;

public class theft_protection extends AppCompatActivity {

    /**
     * Views are looked up in onCreate; the sensitivity ones are shown only while protection is on.
     */
    public TextView sensitivityLabel;
    public Switch enableSwitch;
    public ImageView statusImage;
    public TextView alertText;

    public TextView minLabel;
    public TextView maxLabel;
    public SeekBar sensitivityBar;


    /**
     * True after the first onPause and never cleared, so every later resume opens login and skips
     * restoring the controls.
     */
    public boolean paused = false;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theft_protection);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>"));

        // initialize is called before any getInstance call in this screen, including those inside
        // the listeners.
        TheftSensorMonitor.initialize(this);

        enableSwitch = (Switch)findViewById(R.id.enable);
        statusImage = (ImageView)findViewById(R.id.image);
        alertText =  (TextView)findViewById(R.id.alert);

         minLabel = (TextView)findViewById(R.id.min);
         maxLabel = (TextView)findViewById(R.id.max);
        sensitivityBar= (SeekBar)findViewById(R.id.sensitivity);
        sensitivityLabel= (TextView)findViewById(R.id.sensitivityLabel);

        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferences mPrefs = getSharedPreferences("User", MODE_PRIVATE);
                if(isChecked){
                    SharedPreferences.Editor editor = mPrefs.edit();
                    // The choice is saved before the views change, so onResume can restore it;
                    // apply writes asynchronously.
                    editor.putString("theft", "yes");
                    editor.apply();
                    statusImage.setImageDrawable(getResources().getDrawable(R.drawable.theft_on));
                    alertText.setTextColor(Color.parseColor("#ea1b4b"));
                    sensitivityBar.setVisibility(View.VISIBLE);
                    sensitivityLabel.setVisibility(View.VISIBLE);
                    maxLabel.setVisibility(View.VISIBLE);
                    minLabel.setVisibility(View.VISIBLE);

                    // With no stored theftValue, the default 3 becomes bar progress 2; stored
                    // values are progress+1, so subtracting 1 puts the bar back where it was
                    // saved.
                    int progress = mPrefs.getInt("theftValue", 3);

                    // setProgress fires onProgressChanged only when the value actually changes; in
                    // that case it saves the same theftValue again and restarts the monitor.
                    sensitivityBar.setProgress(progress-1);
                    TheftSensorMonitor.getInstance().startMonitoring();
                }else{
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putString("theft", "no");
                    editor.apply();
                    statusImage.setImageDrawable(getResources().getDrawable(R.drawable.theft_off));
                    alertText.setTextColor(Color.parseColor("#363638"));

                    sensitivityBar.setVisibility(View.GONE);
                    sensitivityLabel.setVisibility(View.GONE);
                    maxLabel.setVisibility(View.GONE);
                    minLabel.setVisibility(View.GONE);
                    // Hiding the controls leaves theftValue untouched, so the old sensitivity
                    // returns when protection is turned back on.
                    TheftSensorMonitor.getInstance().stopMonitoring();
                }
            }
        });

        // The fromUser flag is ignored, so programmatic setProgress calls land here too. Progress
        // is saved as progress+1; for example, 0 is saved as 1.
        sensitivityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SharedPreferences mPrefs = getSharedPreferences("User", MODE_PRIVATE);
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putInt("theftValue", progress+1);
                editor.apply();
                // The monitor is stopped and started after every saved change, whatever the switch
                // state.
                TheftSensorMonitor.getInstance().stopMonitoring();
                TheftSensorMonitor.getInstance().startMonitoring();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        TheftSensorMonitor monitor = TheftSensorMonitor.getInstance();

        // This screen's listener turns state 100 into a sensitivity test: monitoring stops, a
        // dialog explains the test, and no login screen opens.
        monitor.listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int state) {
                if(state == 100){

                    TheftSensorMonitor.getInstance().stopMonitoring();

                    AlertDialog.Builder builder = new AlertDialog.Builder(theft_protection.this);
                    builder.setTitle(getString(R.string.sensitivity_test));
                    builder.setMessage(getString(R.string.sensitivity_test_desc));

                    // Set OK Button
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    Dialog dialog = builder.create();
                    dialog.show();

                    // Setup OnDismiss
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Dismissal by the Ok button or in any other way restarts monitoring;
                            // the listener is attached after show but still applies to the later
                            // dismissal.
                            TheftSensorMonitor.getInstance().startMonitoring();
                        }
                    });

                }
            }
        };

    }

    @Override
    public final void onBackPressed() {
        // After the default back handling, the settings screen for the account type is started:
        // plain settings when premiumEmail is missing, premium settings otherwise.
        super.onBackPressed();


        SharedPreferences mPrefs = this.getSharedPreferences("User", MODE_PRIVATE);
        String premiumEmail = mPrefs.getString("premiumEmail", "NOTOKEN");
        Intent intent;

        if(premiumEmail.equals("NOTOKEN")){
            //normal
            intent = new Intent(this, settings.class);
        }else{
            //cloud
            intent = new Intent(this, premium_settings.class);
        }

        this.startActivity(intent);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The home button follows the back path; other items return false.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public final void onPause() {
        super.onPause();
        paused = true;
        // Monitoring always stops on pause; only the switch, or an unpaused onResume with
        // protection on, starts it again.
        TheftSensorMonitor.getInstance().stopMonitoring();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (paused)
        {
            Intent intent = new Intent(this, login.class);
            startActivity(intent);
        }else{
            SharedPreferences mPrefs = this.getSharedPreferences("User", MODE_PRIVATE);
            // Only the exact value "yes" counts as enabled; a missing entry reads as "NOTOKEN" and
            // shows the off state.
            String theft = mPrefs.getString("theft", "NOTOKEN");

            if(theft.equals("yes")){
                // setChecked runs the switch listener only when the state changes, so the view
                // setup below repeats it for the case where the switch was already checked.
                enableSwitch.setChecked(true);
                statusImage.setImageDrawable(getResources().getDrawable(R.drawable.theft_on));
                alertText.setTextColor(Color.parseColor("#ea1b4b"));
                sensitivityBar.setVisibility(View.VISIBLE);
                sensitivityLabel.setVisibility(View.VISIBLE);
                maxLabel.setVisibility(View.VISIBLE);
                minLabel.setVisibility(View.VISIBLE);

                int progress = mPrefs.getInt("theftValue", 3);
                sensitivityBar.setProgress(progress-1);
                TheftSensorMonitor.getInstance().startMonitoring();
            }else{
                // The off branch leaves monitoring as it is; only the on branch starts it.
                enableSwitch.setChecked(false);
                statusImage.setImageDrawable(getResources().getDrawable(R.drawable.theft_off));
                alertText.setTextColor(Color.parseColor("#363638"));
                sensitivityBar.setVisibility(View.GONE);
                sensitivityLabel.setVisibility(View.GONE);
                maxLabel.setVisibility(View.GONE);
                minLabel.setVisibility(View.GONE);
            }
        }
    }
}
