/*
 * Confirmation screen whose next handler opens premium_list. While it is visible it runs the
 * shared TheftSensorMonitor, whose listener opens login on state 100. Returning to it after any
 * pause also forces the login screen, because onPause sets wasPaused and onResume checks it.
 */
package br.com.mirovan.isenhas.premium;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.TheftSensorMonitor;
import br.com.mirovan.isenhas.login;
import androidx.appcompat.app.AppCompatActivity;

public class premium_camera_success extends AppCompatActivity {


    /**
     * Stays false for the first onResume after creation, so login is forced only after the screen
     * has been paused at least once.
     */
    public boolean wasPaused = false;
    public void next(View view) {

        Intent intent = new Intent(this, premium_list.class);
        startActivity(intent);
    }
    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_camera_success);

        getSupportActionBar().setElevation(0f);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        String title = "<font color=#595959  face=\"Times New Roman\"></font>";
        getSupportActionBar().setTitle(Html.fromHtml(title));



        TheftSensorMonitor.initialize(this);



        // Overwrites the listener set by the previous screen on the shared monitor instance.
        TheftSensorMonitor.getInstance().listener = state -> {
            switch (state) {
                case 100:
                    Intent intent = new Intent(premium_camera_success.this, login.class);
                    startActivity(intent);
                    break;
            }
        };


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
        // Example: the user leaves the app and comes back, so onPause sets the flag and this
        // onResume opens login; the flag is never cleared here.
        if (wasPaused) {
            startActivity(new Intent(this, login.class));
        }
    }
}
