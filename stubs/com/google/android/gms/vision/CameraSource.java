/*
 * Stand-in for Google Mobile Vision's CameraSource, which no registry here serves. This host has
 * no camera: its frame comes from the image file (PNG or JPEG) named by the system property
 * isenhas.camera.image. start() reads that file and hands its pixels to the detector as one frame,
 * on the calling thread; with the property unset the camera sees nothing.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class CameraSource {
    public static final String IMAGE_PROPERTY = "isenhas.camera.image";

    private final Detector<?> detector;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public CameraSource start(SurfaceHolder holder) throws IOException {
        String path = System.getProperty(IMAGE_PROPERTY);
        if (path == null) {
            return this;
        }
        BufferedImage image = ImageIO.read(new File(path));
        if (image == null) {
            throw new IOException("Not an image: " + path);
        }
        int width = image.getWidth();
        int height = image.getHeight();
        detector.receiveFrame(image.getRGB(0, 0, width, height, null, 0, width), width, height);
        return this;
    }

    public void stop() {
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        /** The frame keeps the image's own size. */
        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
