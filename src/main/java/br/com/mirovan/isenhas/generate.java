/*
 * Builds a random password from the character sets switched on and the length on the seek bar, and
 * regenerates it on every switch or length change. use stores the shown password in the
 * application and opens add when app.config has a null "password", or edit otherwise. Back does
 * the same without storing. The window is marked secure, and the shared TheftSensorMonitor starts
 * on resume and stops on pause. A detection, or any return after a pause, opens login.
 */
package br.com.mirovan.isenhas;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.security.SecureRandom;
import java.util.Random;
import androidx.appcompat.app.AppCompatActivity;

public class generate extends AppCompatActivity {

    public Switch capitalSwitch, smallSwitch, numbersSwitch, specialSwitch;
    public application app;
    public TextView passwordView, lengthValue;
    public SeekBar lengthBar;
    public boolean wasPaused = false;


    /**
     * Takes one SecureRandom character from each enabled set, in the order capitals, lowercase,
     * digits, specials. It then fills up to the seek bar length from the union of those sets. With
     * all four on and length 10, that is 4 fixed-order characters plus 6 drawn from 84. Below the
     * number of enabled sets the loop never runs: length 2 with all four on still gives 4
     * characters.
     */
    public void generatePassword() {
        String charPool = "";

        final String ALPHA_CAPS  = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        final String ALPHA   = "abcdefghijklmnopqrstuvwxyz";
        final String NUM     = "0123456789";
        final String SPL_CHARS     = "!@#$%^&*()_-+=<>?/{}~|";

        Random random = new SecureRandom();

        // Holds one guaranteed character from each enabled set
        StringBuilder obligatory = new StringBuilder(lengthBar.getProgress());

        if (capitalSwitch.isChecked()) {
            obligatory.append(ALPHA_CAPS.charAt(random.nextInt(ALPHA_CAPS.length())));
            charPool += ALPHA_CAPS;
        }
        if (smallSwitch.isChecked()) {
            obligatory.append(ALPHA.charAt(random.nextInt(ALPHA.length())));
            charPool += ALPHA;
        }
        if (numbersSwitch.isChecked()) {
            obligatory.append(NUM.charAt(random.nextInt(NUM.length())));
            charPool += NUM;
        }
        if (specialSwitch.isChecked()) {
            obligatory.append(SPL_CHARS.charAt(random.nextInt(SPL_CHARS.length())));
            charPool += SPL_CHARS;
        }

        // With every switch off there is nothing to draw from, so the view is cleared.
        if (charPool.length() == 0) {
            passwordView.setText("");
        } else {
            // res and obligatory are the same builder, so the fill appends after the guaranteed
            // characters.
            StringBuilder res = obligatory;
            for (int i = obligatory.length(); i < lengthBar.getProgress(); i++) {
                res.append(charPool.charAt(random.nextInt(charPool.length())));
            }
            passwordView.setText(res.toString());
        }
    }

    /**
     * Runs the default back handling first, then opens the same add or edit screen that use would,
     * without saving the generated password.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            if (app.config.isNull("password")) {
                startActivity(new Intent(generate.this, add.class));
            } else {
                startActivity(new Intent(generate.this, edit.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void use(View v) {

        // Logs a "generate_password" analytics event with no parameters.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("generate_password", bundle);

        try {
            // The password is stored before the next screen starts. If storing or the config check
            // throws, no screen is opened.
            app.putString("generated", passwordView.getText().toString());

            if (app.config.isNull("password")) {
                startActivity(new Intent(generate.this, add.class));
            } else {
                startActivity(new Intent(generate.this, edit.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generate);

        getSupportActionBar().setElevation(0f);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        // The font element has no text, so the action bar title is empty.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>"));

        app = (application) getApplication();

        capitalSwitch = (Switch) findViewById(R.id.capital);
        smallSwitch = (Switch) findViewById(R.id.small);
        numbersSwitch = (Switch) findViewById(R.id.numbers);
        specialSwitch = (Switch) findViewById(R.id.special);

        // FLAG_SECURE keeps the screen out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        lengthBar = (SeekBar) findViewById(R.id.lengthPass);
        lengthValue = (TextView) findViewById(R.id.lengthPassValue);
        passwordView = (TextView) findViewById(R.id.password);

        // These defaults are set before any listener is attached, so they trigger no regeneration.
        // The explicit call below produces the first password.
        capitalSwitch.setChecked(true);
        smallSwitch.setChecked(true);
        numbersSwitch.setChecked(true);
        specialSwitch.setChecked(true);
        lengthBar.setProgress(10);
        lengthValue.setText("10");

        generatePassword();

        lengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lengthValue.setText(String.valueOf(progress));
                generatePassword();
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }

        });

        capitalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                generatePassword();
            }
        });
        smallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                generatePassword();
            }
        });
        numbersSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                generatePassword();
            }
        });
        specialSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                generatePassword();
            }
        });

        // initialize only takes effect the first time, so the monitor may keep an earlier context.
        // The listener is replaced on each create and opens login on state 100.
        TheftSensorMonitor.initialize(generate.this);
        TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int state) { if (state == 100) {
                Intent i = new Intent(generate.this, login.class);
                startActivity(i);
            }}
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        TheftSensorMonitor.getInstance().stopMonitoring();
        // Never reset here, so every resume after the first pause opens login.
        wasPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        TheftSensorMonitor.getInstance().startMonitoring();
        if (wasPaused) {
            Intent i = new Intent(generate.this, login.class);
            startActivity(i);
        }
    }
}
