/*
 * Stand-in for Google Mobile Vision's Barcode, which no registry here serves: the text of a code
 * that BarcodeDetector found.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int ALL_FORMATS = 0;

    public String displayValue;
}
