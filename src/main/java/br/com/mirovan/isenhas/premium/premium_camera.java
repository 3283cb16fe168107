/*
 * Shows a live camera preview whose frames go to a barcode detector, and decoded results are
 * handed to a BarcodeProcessor. The camera starts only once the preview surface exists and camera
 * permission is granted. If permission has to be asked for, onRequestPermissionsResult starts the
 * camera on the holder saved in surfaceCreated, or replaces the prompt with an error text on
 * denial. Back navigation reads and then removes a "lastScreen" entry from the application config
 * to pick the next screen. A shared TheftSensorMonitor runs only between onResume and onPause, and
 * its listener opens the login screen on state 100.
 */
package br.com.mirovan.isenhas.premium;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.mirovan.isenhas.R;
import br.com.mirovan.isenhas.application;
import br.com.mirovan.isenhas.TheftSensorMonitor;
import br.com.mirovan.isenhas.login;

import java.io.IOException;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;

public class premium_camera extends AppCompatActivity {
    public SurfaceView cameraPreview;
    public BarcodeDetector barcodeDetector;
    public CameraSource cameraSource;
    public SurfaceHolder previewHolder;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView squareView;
    public TextView spinnerLabel;
    public ProgressBar spinner;
    public boolean cameraPermitted = true;
    /**
     * Set in onCreate; onBackPressed depends on it for the "lastScreen" lookup.
     */
    public application app;
    @Override
    public final void onBackPressed() {
        // The default back handling runs first, which by default finishes this activity; the
        // chosen screen is then started.
        super.onBackPressed();

        // With no "lastScreen" recorded, back always leads to premium_authenticate.
        if (app.config.isNull("lastScreen")) {
            startActivity(new Intent(this, premium_authenticate.class));
        } else {
            try{
                String destinationScreen = app.config.getString("lastScreen");

                // The entry is removed before matching, so it steers only one back press; a value
                // matching neither name opens no extra screen.
                app.removeEntry("lastScreen");
                if (destinationScreen.equals("premium_camera_tip")) {
                    startActivity(new Intent(this, premium_camera_tip.class));
                } else if (destinationScreen.equals("premium_list")){
                    startActivity(new Intent(this, premium_list.class));
                }
            }catch (Exception e){
                // A failure reading or removing the entry is only logged, and no screen is
                // started.
                e.printStackTrace();
            }
        }
    }
    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_camera);



        getSupportActionBar().setElevation(0f);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#171717")));
        // The font tag wraps no text, so the action bar title is empty.
        String title = "<font color=#595959  face=\"Times New Roman\"></font>";
        getSupportActionBar().setTitle(Html.fromHtml(title));


        titleView = (TextView)findViewById(R.id.title);
        subtitleView = (TextView)findViewById(R.id.subtitle);
        squareView = (ImageView)findViewById(R.id.square);

        spinner = (ProgressBar)findViewById(R.id.spinner);
        spinnerLabel = (TextView)findViewById(R.id.spinnerLabel);
        // The spinner and its label start hidden.
        spinnerLabel.setVisibility(View.INVISIBLE);
        spinner.setVisibility(View.INVISIBLE);
        app = (application) getApplication();


        cameraPreview = (SurfaceView)findViewById(R.id.camera_preview);

        // The detector accepts every barcode format rather than a fixed subset.
        barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.ALL_FORMATS).build();

        // Camera source: 640x480 preview with auto focus, frames go to the barcode detector
        this.cameraSource = new CameraSource.Builder(this, barcodeDetector).setRequestedPreviewSize(640, 480).setAutoFocusEnabled(true).build();

        // Starting the camera is deferred to this callback because CameraSource.start needs a
        // holder whose surface has been created.
        this.cameraPreview
                .getHolder()
                .addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        // Stop frame processing and release the camera
                        cameraSource.stop();
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                    }

                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        // Kept so that onRequestPermissionsResult can start the camera on this
                        // same surface after the permission dialog closes.
                        previewHolder = holder;
                        int permission = ContextCompat.checkSelfPermission(premium_camera.this, Manifest.permission.CAMERA);

                        if (permission != PackageManager.PERMISSION_GRANTED) {
                            // Request code 1 matches the case handled in
                            // onRequestPermissionsResult; returning here leaves the camera stopped
                            // until that result arrives.
                            ActivityCompat.requestPermissions(premium_camera.this, new String[] {Manifest.permission.CAMERA}, 1);
                            return;
                        }
                        try {
                            cameraPermitted = true;
                            cameraSource.start(holder);
                        } catch (Exception e){
                            // A failed start is only logged, so the preview stays blank.
                            e.printStackTrace();
                        }
                    }
                });

        // Attach the processor that submits a scanned token to the detector
        barcodeDetector.setProcessor(new BarcodeProcessor(this));

        TheftSensorMonitor.initialize(this);



        // Replaces whatever listener the instance from getInstance() held before; only state 100
        // is acted on, and every other state is ignored.
        TheftSensorMonitor.getInstance().listener = state -> {
            switch (state) {
                case 100:
                    Intent intent = new Intent(premium_camera.this,login.class);
                    startActivity(intent);
                    break;
            }
        };
    }
    @Override
    public final void onPause() {
        super.onPause();
        // Monitoring is paired with the lifecycle, so it runs only while this screen is in the
        // foreground.
        TheftSensorMonitor.getInstance().stopMonitoring();
    }



    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Verificar se o item de menu é o botão de voltar (home)
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return false;
    }
    @Override
    public final void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] results
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        switch (requestCode) {
            case 1:
                // An empty results array, which is what a cancelled request gives, is treated the
                // same as a denial.
                if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        this.cameraPermitted = true;
                        // previewHolder is set in surfaceCreated before the request is made, so
                        // the camera starts on the surface that triggered the request.
                        this.cameraSource.start(this.previewHolder);
                    } catch (SecurityException|IOException exception) {
                        exception.printStackTrace();
                    }
                } else {
                    // On denial the title and scan frame are hidden, and the subtitle shows the
                    // permission error instead.
                    this.titleView.setVisibility(View.INVISIBLE);
                    this.squareView.setVisibility(View.INVISIBLE);
                    this.subtitleView.setText(getString(R.string.camera_erro_permission));
                }
                break;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        TheftSensorMonitor.getInstance().startMonitoring();
    }

}
