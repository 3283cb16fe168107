package br.com.mirovan.isenhas.premium;

import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * The camera's barcode processor. The first code seen while the camera is permitted is sent as
 * the web login token; CameraResponseHandler then leaves cameraPermitted false, so one scan makes
 * one request.
 */
public final class BarcodeProcessor implements Detector.Processor<Barcode> {

    public final premium_camera camera;

    public BarcodeProcessor(premium_camera camera) {
        this.camera = camera;
    }

    @Override
    public final void release() {
    }

    @Override
    public final void receiveDetections(Detector.Detections<Barcode> detections) {
        SparseArray<Barcode> barcodes = detections.getDetectedItems();
        // Frames arrive off the UI thread; the request and its views run on it.
        if (barcodes.size() > 0 && camera.cameraPermitted) {
            camera.cameraPermitted = false;
            camera.runOnUiThread(new TokenSubmitTask(this, barcodes.valueAt(0).displayValue));
        }
    }
}
