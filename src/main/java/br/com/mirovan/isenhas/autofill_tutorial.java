/*
 * Records in the "User" preferences that the autofill notice was seen, by storing "autofillAlert"
 * as "ok" when the screen is created. Back returns to settings, or to premium_settings when a
 * premiumEmail is stored. Any pause makes the next resume open login.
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

public class autofill_tutorial extends AppCompatActivity {

    public boolean paused = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.autofill_tutorial);
        // Actionbar
        getSupportActionBar().setElevation(0.0F);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#FFFFFF  face=\"Times New Roman\"></font>"));
        // Shared Preferences -> alert ok
        SharedPreferences prefs = getSharedPreferences("User",MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Written in onCreate, so it is recorded even if the user leaves at once; repeat visits
        // rewrite the same value.
        editor.putString("autofillAlert","ok");
        editor.apply();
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

    //Back button
    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        SharedPreferences prefs = getSharedPreferences("User", MODE_PRIVATE);
        // NOTOKEN is the default when no premiumEmail key exists, so only a stored email leads to
        // premium_settings.
        if (prefs.getString("premiumEmail", "NOTOKEN").equals("NOTOKEN")) {
            Intent intent = new Intent(autofill_tutorial.this, settings.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(autofill_tutorial.this, premium_settings.class);
            startActivity(intent);
        }
    }


    //Force logout
    @Override
    public final void onPause() {
        // This screen does not use TheftSensorMonitor. Any pause forces a login on the next resume.
        super.onPause();
        paused = true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Nothing resets paused, so after one pause every later resume opens login.
        if (paused) {
            Intent intent = new Intent(this, login.class);
            startActivity(intent);
        }
    }


}
