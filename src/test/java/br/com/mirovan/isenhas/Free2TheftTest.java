/*
 * Tests theft protection in two parts: the theft_protection screen's switch and sensitivity bar,
 * and the accelerometer monitor that runs on other screens. The @Before method registers an
 * accelerometer with a maximum range of 19.6 m/s². reading pushes one event to every registered
 * listener, then drains the main looper so that any dialog or activity start the monitor posts has
 * happened before the next assertion. The expected thresholds are that range divided by the stored
 * theftValue.
 */
package br.com.mirovan.isenhas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/** Theft protection: the screen's switch and sensitivity, and the accelerometer monitor behind every screen. */
public class Free2TheftTest extends AppTestCase {
    /**
     * Kept so reading can tag each event with the same sensor the monitor registered on.
     */
    Sensor accelerometer;

    /** A phone accelerometer of range ±2 g. */
    @Before
    public void accelerometer() {
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ((ShadowSensor) Shadow.extract(accelerometer)).setMaximumRange(19.6f);
        // Added to the shadow SensorManager so the app can find this sensor and listen to it.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
    }

    /** One accelerometer reading (m/s², gravity on z when the phone lies flat). */
    void reading(float x, float y, float z) {
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, y, z})
                        .setTimestamp(System.nanoTime()).build());
        // Without idling, work that the monitor posts to the main thread would not yet have run
        // when the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Switch on saves theft=yes with sensitivity 3; the bar saves theftValue; a shake shows the test dialog. */
    @Test
    public void switchAndSensitivitySavedAndShakeShowsTestDialog() {
        theft_protection screen = start(theft_protection.class);
        Switch enable = screen.findViewById(R.id.enable);
        SeekBar sensitivity = screen.findViewById(R.id.sensitivity);
        assertFalse(enable.isChecked());
        assertEquals(View.GONE, sensitivity.getVisibility());

        enable.performClick();
        assertEquals("yes", prefs().getString("theft", ""));
        assertEquals(View.VISIBLE, sensitivity.getVisibility());
        // Bar progress 2 matches the stored sensitivity 3, and setting progress 4 stores 5, so the
        // saved value is progress plus one.
        assertEquals(2, sensitivity.getProgress());
        sensitivity.setProgress(4);
        assertEquals(5, prefs().getInt("theftValue", 0));

        // With theftValue 5 the threshold is 19.6 / 5 = 3.92: lying flat shows nothing, while a 6
        // m/s² jump on x exceeds it and opens the sensitivity test dialog.
        reading(0f, 0f, 9.81f);
        assertNull("lying still", ShadowAlertDialog.getLatestAlertDialog());
        reading(6f, 0f, 9.81f);
        assertEquals(screen.getString(R.string.sensitivity_test),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // On this screen a shake only tests the setting, so no login screen is started.
        assertNull("the test dialog, not login", next(screen));

        enable.performClick();
        assertEquals("no", prefs().getString("theft", ""));
        assertEquals(View.GONE, sensitivity.getVisibility());
    }

    /** The monitor fires past maximum range / theftValue, only when theft is "yes", and not from gravity alone. */
    @Test
    public void thresholdComesFromTheftAndTheftValue() {
        prefs().edit().putString("theft", "yes").putInt("theftValue", 2).commit();
        Activity page = start(aboutus.class);
        reading(0f, 0f, 9.81f);
        // Traced: y goes from 0 to 9, a change of 9 below 19.6 / 2 = 9.8; then from 9 to -2, a
        // change of 11 above it, which starts login.
        reading(0f, 9f, 9.81f);
        assertNull("9 < 19.6 / 2", next(page));
        reading(0f, -2f, 9.81f);
        assertEquals("11 > 19.6 / 2", login.class.getName(), next(page).getComponent().getClassName());

        prefs().edit().putInt("theftValue", 4).commit();
        page = start(terms.class);
        reading(0f, 0f, 9.81f);
        // With theftValue 4 the limit is 4.9: a 4.5 jump from rest stays below it, and after a
        // return to rest a 5.2 jump exceeds it.
        reading(4.5f, 0f, 9.81f);
        assertNull("4.5 < 19.6 / 4", next(page));
        reading(0f, 0f, 9.81f);
        reading(0f, 5.2f, 9.81f);
        assertEquals("5.2 > 19.6 / 4", login.class.getName(), next(page).getComponent().getClassName());

        prefs().edit().putString("theft", "no").commit();
        page = start(privacy.class);
        // With theft "no" the monitor must not be registered, so even a reading of 15 on every
        // axis starts nothing.
        assertFalse(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .hasListener(TheftSensorMonitor.getInstance()));
        reading(15f, 15f, 15f);
        assertNull(next(page));
    }
}
