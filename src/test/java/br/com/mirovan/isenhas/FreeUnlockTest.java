/*
 * Checks the ways past the login screen and back to it. These are the typed master key, the
 * biometric prompt, the cloud account's list, and the list re-locking on a pause or on a sudden
 * accelerometer change when theft is enabled. Each test first stores a master key through
 * createMasterKey, then starts screens and inspects the next intent each one fires.
 */
package br.com.mirovan.isenhas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;

import br.com.mirovan.isenhas.premium.premium_list;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowSensor;

/** Job 2: login checks the master key, offers the biometric prompt, and every screen re-locks. */
public class FreeUnlockTest extends AppTestCase {

    @Test
    public void rightKeyOpensListWrongOrEmptyKeyShowsAnError() {
        createMasterKey("Key-2024!x");
        follow(start(welcome.class), login.class); // a second welcome keeps the first key file
        login login = follow(start(lauchscreen.class), login.class);
        // A wrong key and an empty one must both raise a dialog and start nothing.
        for (String wrong : new String[]{"Key-2024!y", ""}) {
            // Reset so each pass checks only its own dialog.
            ShadowAlertDialog.reset();
            type(login, R.id.unique, wrong);
            click(login, "Unlock");
            assertNotNull(wrong, ShadowAlertDialog.getLatestAlertDialog());
            assertNull(wrong, next(login));
        }
        type(login, R.id.unique, "Key-2024!x");
        click(login, "Unlock");
        follow(login, list.class);
    }

    @Test
    public void cloudUserOpensPremiumList() throws Exception {
        createMasterKey("Key-2024!x");
        cloudUser("unlock@example.com", false);
        login login = start(login.class);
        type(login, R.id.unique, "Key-2024!x");
        click(login, "Unlock");
        // The premium list is started after the click returns, so the test waits for an intent
        // before checking it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(premium_list.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void biometricPromptUnlocksUnlessBiometryIsNo() {
        createMasterKey("Key-2024!x");
        ShadowBiometricManager biometrics = Shadow.extract(app.getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);

        // With biometry set to no, the prompt must not appear even though the device reports it
        // can authenticate.
        prefs().edit().putString("biometry", "no").commit();
        start(login.class);
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());

        prefs().edit().putString("biometry", "yes").commit();
        login login = start(login.class);
        // Idling before and after lets the prompt show and then lets its success callback start
        // the list.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        follow(login, list.class);
    }

    @Test
    public void listReLocksAfterAPauseAndOnTheTheftEvent() {
        createMasterKey("Key-2024!x");
        ActivityController<list> controller = Robolectric.buildActivity(list.class).setup();
        assertNull(next(controller.get()));
        // A pause followed by a resume is enough for the list to send the user back to login.
        controller.pause().resume();
        assertEquals(login.class.getName(), next(controller.get()).getComponent().getClassName());

        prefs().edit().putString("theft", "yes").commit();
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(accelerometer).setMaximumRange(19.6f);
        shadowOf(sensors).addSensor(accelerometer);
        list list = start(list.class);
        // Two readings with gravity on z: x at rest, then x jumping to 15, which must start login.
        for (float x : new float[]{0, 15}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{x, 0, 9.8f}).build());
        }
        assertEquals(login.class.getName(), next(list).getComponent().getClassName());
    }
}
