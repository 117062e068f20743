/*
 * Owners call onResume and onPause from their own lifecycle; in between, each event overwrites the
 * three values under a lock on the array, so a reader that also locks on values sees the x, y and
 * z of one event together.
 */
package com.talnelix;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer while the surface is resumed and keeps the last reading.
 */
class AccelerometerManager implements SensorEventListener {

    private final SensorManager mSensorManager;
    private final Sensor mAccelerometer;
    /**
     * Stays all zeros until the first event, and for good on a device without an accelerometer.
     */
    public final float[] values = new float[3];

    public AccelerometerManager(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void onResume() {
        // Devices without an accelerometer give no sensor; nothing is registered then.
        if (mAccelerometer != null) {
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void onPause() {
        // Removes this listener from every sensor it was registered for.
        mSensorManager.unregisterListener(this);
    }

    public void onSensorChanged(SensorEvent event) {
        synchronized (values) {
            System.arraycopy(event.values, 0, values, 0, 3);
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
