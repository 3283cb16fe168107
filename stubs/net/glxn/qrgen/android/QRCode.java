/*
 * Stand-in for the QR image library's Android entry point (net.glxn.qrgen.android.QRCode), which
 * no registry here serves. Only what qrcodepix and qrcode call: from(text), withColor(on, off),
 * withSize(width, height) and bitmap(). The code is drawn with zxing's QRCodeWriter (served).
 */
package net.glxn.qrgen.android;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QRCode {
    private final String text;
    private int onColor = 0xFF000000;
    private int offColor = 0xFFFFFFFF;
    private int width = 125;
    private int height = 125;

    private QRCode(String text) {
        this.text = text;
    }

    /** A QR code of the given text, drawn black on white at 125x125 unless told otherwise. */
    public static QRCode from(String text) {
        return new QRCode(text);
    }

    /** onColor paints the dark modules, offColor the background and quiet zone. */
    public QRCode withColor(int onColor, int offColor) {
        this.onColor = onColor;
        this.offColor = offColor;
        return this;
    }

    public QRCode withSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** Draws the code; a text zxing can't encode (null, empty, too long) throws. */
    public Bitmap bitmap() {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        } catch (WriterException e) {
            throw new RuntimeException("Failed to create QR image from text", e);
        }
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? onColor : offColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
