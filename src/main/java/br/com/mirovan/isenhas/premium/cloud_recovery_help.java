/*
 * Shows a static recovery help layout under a dark action bar with a blank title. Back, and the
 * home arrow routed through onBackPressed, finish this screen and open cloud_token.
 */
package br.com.mirovan.isenhas.premium;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;

import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.cloud.cloud_token;
import androidx.appcompat.app.AppCompatActivity;

public class cloud_recovery_help extends AppCompatActivity {


    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // cloud_token is opened explicitly, whatever screen was shown before this one.
        startActivity(new Intent(this, cloud_token.class));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cloud_recovery_help);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#FFFFFF  face=\"Times New Roman\">" + "</font>"));

    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            // Returning false leaves other menu items to the default handling.
            return false;
        }
    }
}
