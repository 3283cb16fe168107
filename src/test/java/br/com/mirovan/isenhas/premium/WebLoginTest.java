/*
 * Tests login to a web session by QR code. The frame the camera sees comes from a PNG whose path
 * is in the isenhas.camera.image system property; cameraSees writes it, and noImage clears it
 * after each test so no frame carries over. surfaceAppears grants the camera permission and calls
 * surfaceCreated on the preview holder's callbacks, as the system would. A readable code ends with
 * its text stored on the server account as "token" and premium_camera_success opened. A blank
 * frame starts nothing and stores nothing.
 */
package br.com.mirovan.isenhas.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import br.com.mirovan.isenhas.AppTestCase;
import br.com.mirovan.isenhas.R;

/** Web login by QR: the camera reads a web session's QR code and hands its token to the server. */
public class WebLoginTest extends AppTestCase {

    @After
    public void noImage() {
        System.clearProperty("isenhas.camera.image");
    }

    /** The camera sees this image: a PNG written with javax.imageio (a QR code of text, or a blank frame). */
    static File cameraSees(String qrText) throws Exception {
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // A null text gives a 300-pixel BitMatrix with no bits set, that is, an all-white frame
        // with no code.
        BitMatrix matrix = qrText == null ? new BitMatrix(300) : new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // A set bit is drawn black and any other pixel white.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File png = File.createTempFile("frame", ".png");
        ImageIO.write(image, "png", png);
        // The property holds an absolute path, so the camera code can read the file from any
        // working directory.
        System.setProperty("isenhas.camera.image", png.getAbsolutePath());
        return png;
    }

    /** The camera is allowed and its preview surface appears, as the system does it. */
    static void surfaceAppears(premium_camera camera) {
        shadowOf(camera.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SurfaceView preview = camera.findViewById(R.id.camera_preview);
        SurfaceHolder holder = preview.getHolder();
        // The preview's callbacks sit on the shadow's fake holder; calling surfaceCreated on each
        // is what starts capture.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    @Test
    public void webSessionTokenReadFromQrReachesTheServer() throws Exception {
        keyFile();
        String session = cloudUser("web@example.com", false);
        // The text is arbitrary; it must reach the server unchanged.
        String webToken = "websession-4f9c2a71";
        cameraSees(webToken);

        premium_camera_tip tip = start(premium_camera_tip.class);
        click(tip, "Read QR code");
        premium_camera camera = follow(tip, premium_camera.class);
        surfaceAppears(camera);

        // The success screen starts only after the camera has decoded the frame and called the
        // server.
        waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null);
        premium_camera_success success = follow(camera, premium_camera_success.class);
        assertEquals(webToken, post("appGetUser", session, "{}").getJSONObject("user").getString("token"));

        click(success, "Next");
        assertEquals(premium_list.class.getName(), next(success).getComponent().getClassName());
    }

    @Test
    public void frameWithoutQrSubmitsNothing() throws Exception {
        keyFile();
        String session = cloudUser("blank@example.com", false);
        cameraSees(null);

        premium_camera camera = start(premium_camera.class);
        surfaceAppears(camera);
        // Nothing starts to wait on, so the main looper is run until idle so that any queued work
        // has finished before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNull(next(camera));
        // The permission was granted, so a blank frame leaves cameraPermitted true; only the
        // decode found nothing.
        assertTrue(camera.cameraPermitted);
        assertEquals(View.INVISIBLE, camera.spinner.getVisibility());
        assertTrue(post("appGetUser", session, "{}").getJSONObject("user").isNull("token"));
    }
}
