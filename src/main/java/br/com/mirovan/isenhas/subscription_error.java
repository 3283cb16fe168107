/*
 * Shows the subscription error screen, whose button stores a theme marker and opens the cloud
 * screen, while the back key or any return after a pause leads to login. No theft monitoring is
 * set up on this screen.
 */
package br.com.mirovan.isenhas;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;

import br.com.mirovan.isenhas.cloud.cloud;

import java.util.Objects;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

public class subscription_error extends AppCompatActivity {
    /**
     * Assigned in onCreate; next uses it before starting the cloud screen.
     */
    public application app;
    /**
     * Set on the first onPause and never cleared, so every later resume redirects to login.
     */
    public boolean paused = false;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_error);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>"));
        app = (application)subscription_error.this.getApplication();



    }

    public void next(View view){
        try{
            // The marker "subscriptionerror" is written under "cloudtheme" before the cloud screen
            // opens; a failure is only printed, and the screen opens anyway.
            app.putString("cloudtheme", "subscriptionerror");
        }catch (Exception e){
            e.printStackTrace();
        }
        Intent intent = new Intent(this, cloud.class);
        startActivity(intent);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, login is started instead of returning to the previous
        // screen.
        Intent intent = new Intent(this, login.class);
        startActivity(intent);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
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
    }

    @Override
    public final void onResume() {
        super.onResume();
if (paused)
        {
            Intent intent = new Intent(this, login.class);
            startActivity(intent);
        }
    }

}
