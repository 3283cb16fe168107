/*
 * Watches the accelerometer for a sudden jolt while the "theft" preference is "yes", and reports
 * through a single listener. It sends 200 once monitoring starts and 100 on the first reading
 * whose change exceeds the threshold. One shared instance is created by initialize and fetched by
 * getInstance, and the listener must be set before startMonitoring runs in theft mode. After a
 * detection the sensor is unregistered. Only another startMonitoring clears the detected flag and
 * listens again.
 */
package br.com.mirovan.isenhas;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

final public class TheftSensorMonitor implements SensorEventListener {

    public static TheftSensorMonitor instance;
    public float deltaX = 0f;
    public float deltaY = 0f;
    public float threshold = 0f;
    public float lastX, lastY, lastZ;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public Context context;
    public boolean theftDetected = false;

    public TheftStateListener listener;

    public TheftSensorMonitor(Context context) {
        this.context = context;
    }

    public static synchronized TheftSensorMonitor getInstance() {
        if (instance == null) {
            throw new IllegalStateException(TheftSensorMonitor.class.getSimpleName() +
                    " is not initialized, call initialize(...) first");
        }
        return instance;
    }

    /**
     * Only the first call creates the instance, so later calls keep the first context.
     */
    public static void initialize(Context context) {
        if (instance == null) {
            instance = new TheftSensorMonitor(context);
        }
    }

    public void startMonitoring() {

        theftDetected = false;
        // No previous reading yet: the first one only sets the baseline (NaN deltas compare
        // false), so gravity alone is not taken for movement.
        lastX = lastY = lastZ = Float.NaN;
        SharedPreferences sharedPreferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        String theftMode = sharedPreferences.getString("theft", "NOTOKEN");
        int theftStrength = sharedPreferences.getInt("theftValue", 3);

        if (theftMode.equals("yes")) {
            sensorManager = (SensorManager) context.getSystemService(
                    Context.SENSOR_SERVICE);

            if (sensorManager.getDefaultSensor(
                    Sensor.TYPE_ACCELEROMETER) != null) {

                accelerometer = sensorManager.getDefaultSensor(
                        Sensor.TYPE_ACCELEROMETER);
                // A higher strength gives a lower threshold: a maximum range of 39.2 with strength
                // 4 gives 9.8. A strength of 0 gives an infinite threshold that no change exceeds.
                threshold =
                        accelerometer.getMaximumRange() / theftStrength;

                sensorManager.registerListener(this, accelerometer,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
            // Sent whenever theft mode is on, even on a device with no accelerometer.
            listener.onStateChanged(200);
        }

    }

    /**
     * If monitoring never registered, sensorManager can still be null, and the catch absorbs that.
     */
    public void stopMonitoring() {
        try {
            sensorManager.unregisterListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Deltas are taken against the previous reading. startMonitoring clears the stored values
        // to NaN, so the first reading after a start only sets them.
        deltaX = Math.abs(lastX - event.values[0]);
        deltaY = Math.abs(lastY - event.values[1]);
        float deltaZ = Math.abs(lastZ - event.values[2]);

        lastX = event.values[0];
        lastY = event.values[1];
        lastZ = event.values[2];
        // Ignore small jitter on the x and y axes
        if (deltaX < 2) {
            deltaX = 0f;
        }
        if (deltaY < 2) {
            deltaY = 0f;
        }
        // Example with threshold 9.8: a reading moves from (0, 9.8, 0) to (1, 9.8, 12). deltaX 1
        // drops to 0 and deltaY is 0, but deltaZ 12 triggers a detection, because z has no jitter
        // filter.
        if ((deltaX > threshold) || (deltaY > threshold) || (deltaZ > threshold)) {
            if (!theftDetected) {
                Log.e("detected", "theft");
                theftDetected = true;

                lastX = 0f;
                lastY = 0f;
                lastZ = 0f;

                listener.onStateChanged(100);
            }
            // Unregisters on every reading over the threshold, not only the first, so no further
            // events arrive until startMonitoring.
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface TheftStateListener {
        void onStateChanged(int state);
    }
}
