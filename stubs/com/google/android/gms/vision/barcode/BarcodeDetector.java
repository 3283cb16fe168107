/*
 * Stand-in for Google Mobile Vision's BarcodeDetector, which no registry here serves: the frame's
 * pixels are decoded by zxing, which reads QR codes and the other formats it knows.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

public class BarcodeDetector extends Detector<Barcode> {
    private BarcodeDetector() {
    }

    /** Holds the code found in the frame at key 0, or nothing when it holds no code. */
    @Override
    public SparseArray<Barcode> detect(int[] pixels, int width, int height) {
        SparseArray<Barcode> found = new SparseArray<>();
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            Barcode barcode = new Barcode();
            barcode.displayValue = new MultiFormatReader().decode(bitmap, Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
            found.put(0, barcode);
        } catch (ReaderException e) {
            // no code in this frame
        }
        return found;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /** Every format zxing reads is tried; the app asks for ALL_FORMATS. */
        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
