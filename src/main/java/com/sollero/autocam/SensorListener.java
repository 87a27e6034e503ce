package com.sollero.autocam;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Passes rotation-vector readings from the sensor framework to OrientationSensor.updateOrientation
 * and ignores accuracy changes.
 */
class SensorListener implements SensorEventListener {
    final OrientationSensor owner;

    SensorListener(OrientationSensor sensor)
    {
        owner = sensor;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events from any other sensor are ignored.
        if (event.sensor == owner.rotationSensor) {
            // Some events carry more than four values; only the first four, the three vector parts
            // and the scalar part, are passed on.
            if (event.values.length > 4) {
                float[] truncatedRotationVector = new float[4];
                System.arraycopy(event.values, 0, truncatedRotationVector, 0, 4);
                owner.updateOrientation(truncatedRotationVector);
            } else {
                owner.updateOrientation(event.values);
            }
        }
    }
};
