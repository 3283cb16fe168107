/*
 * Password-generator screen: four switches choose character sets and a seek bar chooses the
 * length, and any change to either regenerates the shown password through updatePassword. The use
 * method hands the result on by storing it in the application object and opening the add or edit
 * screen, the same screen back navigation leads to. Sensor monitoring runs only between onResume
 * and onPause, and once the screen has been paused every later resume sends the user to login.
 */
package br.com.mirovan.isenhas.premium;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.TheftSensorMonitor;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.login;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.security.SecureRandom;
import androidx.appcompat.app.AppCompatActivity;

public class premium_generate extends AppCompatActivity {

    public application app;
    public Switch capitalSwitch;
    public Switch smallSwitch;
    public Switch numbersSwitch;
    public Switch specialSwitch;
    public SeekBar lengthSeekBar;
    public TextView lengthValue;
    public TextView passwordView;
    /**
     * Set by onPause and never cleared in this class, so any resume after the first pause opens
     * login instead of showing the generator.
     */
    public boolean paused = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_generate);

        // Custom Action Bar
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        // The font tag wraps an empty string, so the action bar title is blank.
        Spanned styledTitle = Html.fromHtml("<font color=" + "#595959" + "  face=\"Times New Roman\">" + "" + "</font>");
        getSupportActionBar().setTitle(styledTitle);

        // Initialize Variables
        app = (application)getApplication();
        capitalSwitch = (Switch)findViewById(R.id.capital);
        smallSwitch = (Switch)findViewById(R.id.small);
        numbersSwitch = (Switch)findViewById(R.id.numbers);
        specialSwitch = (Switch)findViewById(R.id.special);
        lengthSeekBar = (SeekBar)findViewById(R.id.lengthPass);
        lengthValue = (TextView)findViewById(R.id.lengthPassValue);
        passwordView = (TextView)findViewById(R.id.password);

        // Defaults are set before any listener is attached below, so they trigger no regeneration;
        // the single updatePassword call afterwards builds the first password from all four sets
        // at length 10.
        capitalSwitch.setChecked(true);
        smallSwitch.setChecked(true);
        numbersSwitch.setChecked(true);
        specialSwitch.setChecked(true);
        lengthSeekBar.setProgress(10);
        lengthValue.setText("10");

        updatePassword();

        lengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change relabels and regenerates, so dragging the bar produces a
                // new password at each step.
                lengthValue.setText(String.valueOf(progress));
                updatePassword();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The checked value is ignored; updatePassword reads all four switches itself.
        capitalSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> updatePassword());
        smallSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> updatePassword());
        numbersSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> updatePassword());
        specialSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> updatePassword());

        // The monitor's listener is one field, so this assignment replaces any listener another
        // screen set; state 100 opens login.
        TheftSensorMonitor.initialize(this);
        TheftSensorMonitor.getInstance().listener = state -> {
            if(state == 100) {
                Intent intent = new Intent(this, login.class);
                startActivity(intent);
            }
        };
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Monitoring is stopped again in onPause, so it runs only while this screen is in the
        // foreground.
        TheftSensorMonitor.getInstance().startMonitoring();
        if(paused){
            Intent intent = new Intent(this, login.class);
            startActivity(intent);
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
            // The toolbar home button reuses onBackPressed, so it also opens the add or edit
            // screen.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return false;
        }
    }

    @Override
    public final void onBackPressed() {
        // After super finishes the back handling, the add screen opens when the config reports
        // "password" as null, otherwise the edit screen; if reading the config throws, the trace
        // is printed and nothing opens.
        super.onBackPressed();
        Intent intent;
        try {
            if (app.config.isNull("password")) {
                intent = new Intent(this, premium_add.class);
            } else {
                intent = new Intent(this, premium_edit.class);
            }
            startActivity(intent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Seeds the password with one random character from each enabled set, so each enabled set
     * appears at least once, then fills from the combined pool up to the seek-bar length. With all
     * sets on and length 10, the seeds come first in the order uppercase, lowercase, digit,
     * special, then six characters are drawn from the 84-character pool. A length below the number
     * of enabled sets gives a longer result: length 2 with four sets yields 4 characters.
     */
    public final void updatePassword(){
        String chars = "";
        SecureRandom rand = new SecureRandom();
        StringBuilder password = new StringBuilder(lengthSeekBar.getProgress());
        if (capitalSwitch.isChecked()){
            chars += "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
            password.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(rand.nextInt(26)));
        }
        if (smallSwitch.isChecked()){
            chars += "abcdefghijklmnopqrstuvwxyz";
            password.append("abcdefghijklmnopqrstuvwxyz".charAt(rand.nextInt(26)));
        }
        if (numbersSwitch.isChecked()){
            chars += "0123456789";
            password.append("0123456789".charAt(rand.nextInt(10)));
        }
        if (specialSwitch.isChecked()){
            chars += "!@#$%^&*()_-+=<>?/{}~|";
            password.append("!@#$%^&*()_-+=<>?/{}~|".charAt(rand.nextInt(22)));
        }
        // With every switch off the pool is empty and nextInt(0) would throw, so the view is
        // cleared instead.
        if (chars.length() == 0){
            passwordView.setText("");
        } else {
            // Starts from the seeded length, so nothing is added when the seeds already reach the
            // requested length.
            for(int i = password.length(); i<lengthSeekBar.getProgress(); i++) {
                password.append(chars.charAt(rand.nextInt(chars.length())));
            }
            passwordView.setText(password.toString());
        }
    }

    /**
     * Logs an analytics event with an empty bundle and stores the displayed password under
     * "generated". It then opens the add or edit screen by the same rule as onBackPressed. An
     * exception skips the navigation.
     */
    public void use(View view){
        // Create Analytics Event
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        analytics.logEvent("generate_password_premium", bundle);
        // Use The Password
        Intent intent;
        try {
            app.putString("generated", passwordView.getText().toString());
            if (app.config.isNull("password")) {
                intent = new Intent(this, premium_add.class);
            } else {
                intent = new Intent(this, premium_edit.class);
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
