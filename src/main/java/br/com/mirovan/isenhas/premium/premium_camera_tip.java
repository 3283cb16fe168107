/*
 * Tip screen shown before scanning, which branches on whether the "User" preferences hold a
 * "premiumEmail". When creation runs it marks "isenhaswebAlert" as seen. read sends users without
 * the email to the cloud screen in web theme; users with it go to premium_camera after a
 * "lastScreen" entry is stored, which that screen's back handling consumes. A switch sets
 * "hideWebTutorial" only for users with the email, and back routing uses the same email check. The
 * theft monitor and the wasPaused login redirect work as on the other screens.
 */
package br.com.mirovan.isenhas.premium;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.TheftSensorMonitor;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.cloud.cloud;
import br.com.mirovan.isenhas.list;
import br.com.mirovan.isenhas.login;
import androidx.appcompat.app.AppCompatActivity;

public class premium_camera_tip extends AppCompatActivity {

    public boolean wasPaused = false;
    /**
     * Also read by read to decide which screen back from the camera returns to.
     */
    public Switch hideswitch;
    public application app;
    @Override
    public final void onBackPressed() {
        // The default back handling runs first, and then a list screen is started.
        super.onBackPressed();
        SharedPreferences prefs = getSharedPreferences("User", MODE_PRIVATE);

        // "NOTOKEN" is the default that marks a missing premium email; the same check appears in
        // onBackPressed, the switch listener and read.
        String userEmail = prefs.getString("premiumEmail", "NOTOKEN");


        if (userEmail.equals("NOTOKEN")) {
            startActivity(new Intent(this, list.class));
        } else {
            startActivity(new Intent(this, premium_list.class));
        }
    }
    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_camera_tip);

        getSupportActionBar().setElevation(0f);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        String title = "<font color=#595959  face=\"Times New Roman\"></font>";
        getSupportActionBar().setTitle(Html.fromHtml(title));

        SharedPreferences prefs = getSharedPreferences(
                "User", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Written every time the screen is created; apply stores it asynchronously.
        editor.putString("isenhaswebAlert", "ok");
        editor.apply();


        app = (application) getApplication();

        hideswitch = (Switch)findViewById(R.id.hideswitch);
        hideswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                SharedPreferences prefs = getSharedPreferences("User", MODE_PRIVATE);
                String premiumemail = prefs.getString("premiumEmail", "NOTOKEN");

                // Without a premium email, toggling the switch stores nothing.
                if (!premiumemail.equals("NOTOKEN")) {
                    SharedPreferences.Editor prefseditor = prefs.edit();

                    if (isChecked) {
                        prefseditor.putString("hideWebTutorial", "ok");
                    } else {
                        // The key exists only while the switch is on, because unchecking removes
                        // it rather than storing another value.
                        prefseditor.remove("hideWebTutorial");
                    }

                    prefseditor.apply();
                }
            }
        });

        TheftSensorMonitor.initialize(this);



        TheftSensorMonitor.getInstance().listener = state -> {
            switch (state) {
                case 100:
                    Intent intent = new Intent(premium_camera_tip.this,login.class);
                    startActivity(intent);
                    break;

            }
        };
    }





    /**
     * read is a view handler whose target depends on the stored premium email.
     */
    public void read(View view) {

        SharedPreferences prefs = getSharedPreferences("User", MODE_PRIVATE);

        String premiumemail = prefs.getString("premiumEmail", "NOTOKEN");


        if (premiumemail.equals("NOTOKEN")) {
            try {
                // A failure storing the theme is only logged, and the cloud screen still opens.
                app.putString("cloudtheme","web");
            } catch (Exception e){
                e.printStackTrace();
            }
            Intent move = new Intent(this, cloud.class);
            startActivity(move);

        } else {

            try {
                // Example: with the switch on, "lastScreen" is "premium_list", so back from the
                // camera skips this tip; with it off, back returns here.
                if (hideswitch.isChecked()) {
                    app.putString("lastScreen","premium_list");
                } else {
                    app.putString("lastScreen","premium_camera_tip");
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            Intent move = new Intent(this, premium_camera.class);
            startActivity(move);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Verificar se o item de menu é o botão de voltar (home)
        if (item.getItemId() == android.R.id.home) {
            // The home button follows the same routing by premium email as the back button.
            onBackPressed();
            return true;
        }

        return false;
    }
    @Override
    public final void onPause() {
        super.onPause();
        TheftSensorMonitor.getInstance().stopMonitoring();
        wasPaused = true;
    }




    @Override
    public final void onResume() {
        super.onResume();
        TheftSensorMonitor.getInstance().startMonitoring();
        // As on the success screen, any return after a pause forces the login screen.
        if (wasPaused) {
            startActivity(new Intent(this, login.class));
        }
    }
}
