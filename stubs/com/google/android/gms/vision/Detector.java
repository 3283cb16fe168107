/*
 * Stand-in for Google Mobile Vision's Detector, which no registry here serves: it finds the items
 * in one camera frame and hands them to the processor that the app set.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** The items found in a frame of ARGB pixels, one row after the other. */
    public abstract SparseArray<T> detect(int[] pixels, int width, int height);

    /** Called by CameraSource for each frame. */
    public void receiveFrame(int[] pixels, int width, int height) {
        if (processor != null) {
            processor.receiveDetections(new Detections<>(detect(pixels, width, height)));
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        public Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }
}
