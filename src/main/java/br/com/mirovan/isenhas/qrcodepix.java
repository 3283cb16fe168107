package br.com.mirovan.isenhas;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;

import br.com.mirovan.isenhas.premium.premium_resultpix;
import androidx.appcompat.app.AppCompatActivity;
import net.glxn.qrgen.android.QRCode;

/**
 * Shows the text passed in the "transfer" extra through a QRCode built in onResume; the bitmap is
 * rebuilt on each resume until the first pause.
 */
public class qrcodepix extends AppCompatActivity {
    public String transferData;
    public boolean paused = false;
    public ImageView qrImage;

    @Override
    public final void onResume() {
        super.onResume();
        TheftSensorMonitor.getInstance().startMonitoring();
        // after the screen was left, a new login is required
        if (paused) {
            Intent intent = new Intent(this, login.class);
            startActivity(intent);
        } else {
            // Null when the screen was started without a "transfer" extra; the value is handed to
            // QRCode unchanged.
            QRCode qrCodeBuilder = QRCode.from(transferData);
            int onColor = Color.parseColor("#FFFFFF");
            int offColor = Color.parseColor("#171717");
            qrCodeBuilder.withColor(onColor, offColor);

            // The size is set to 250 before bitmap() is called, so it applies to the bitmap set below.
            qrCodeBuilder.withSize(250, 250);

            Bitmap bitmap = qrCodeBuilder.bitmap();
            qrImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        TheftSensorMonitor.getInstance().stopMonitoring();
        // paused is never cleared in this class, so every resume after a pause opens login instead
        // of drawing the code again.
        paused = true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcodepix);
        getSupportActionBar().setElevation(0.0F);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color=#595959  face=\"Times New Roman\"></font>"));
        qrImage = findViewById(R.id.copy);
        transferData = getIntent().getStringExtra("transfer");
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        TheftSensorMonitor.initialize(this);
        // Assigning the field replaces any listener set earlier.
        TheftSensorMonitor.getInstance().listener = new TheftSensorMonitor.TheftStateListener() {
            @Override
            public void onStateChanged(int event) {
                // event 100 forces a new login
                if (event == 100) {
                    Intent intent = new Intent(qrcodepix.this, login.class);
                    startActivity(intent);
                }
            }
        };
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
    public final void onBackPressed() {
        super.onBackPressed();
        // Only the "NOTOKEN" default counts as not premium; any stored premiumEmail, even an empty
        // one, opens premium_resultpix.
        SharedPreferences sharedPreferences = getSharedPreferences("User", Activity.MODE_PRIVATE);
        String premiumEmail = sharedPreferences.getString("premiumEmail", "NOTOKEN");
        if (premiumEmail.equals("NOTOKEN")) {
            Intent intent = new Intent(this, resultpix.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, premium_resultpix.class);
            startActivity(intent);
        }
    }
}
