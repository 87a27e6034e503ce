package com.sollero.autocam;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

/**
 * Tracks the device's roll angle from the rotation-vector sensor. start registers a
 * SensorListener, which feeds each reading to updateOrientation. updateOrientation turns the
 * vector into a rotation matrix, remaps its axes and stores pitch and roll. getRoll returns the
 * latest roll, and stop unregisters the listener.
 */
public class OrientationSensor {
    Context context;
    SensorManager sensorManager;
    Sensor rotationSensor;
    float rotationMatrix[] = new float[9];
    float remappedMatrix[] = new float[9];
    float orientation[] = new float[3];
    private float pitch;
    private float roll = 0.0f;
    private SensorEventListener sensorListener = new SensorListener(this);

    public OrientationSensor(Context con)
    {
        context = con;
    }

    final void updateOrientation(float[] first4Entries)
    {
        SensorManager.getRotationMatrixFromVector(rotationMatrix, first4Entries);
        // Remapping with AXIS_X and AXIS_Z is the usual setup for a device held upright, as when
        // using the camera.
        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);
        SensorManager.getOrientation(remappedMatrix, orientation);

        // Multiplying by -57 turns radians into approximate degrees, since one radian is about
        // 57.3 degrees, and flips the sign; for example, 0.5 rad gives -28.5.
        pitch = orientation[1] * -57.0f;
        roll = orientation[2] * -57.0f;
        Log.d("SENSORUPDATE", Float.toString(roll));
    }

    public void start()
    {
        try {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            // The rate is given in microseconds, so 1000000 asks for about one event per second.
            // Any exception is dropped, leaving roll at its last value, which is 0 at first.
            sensorManager.registerListener(sensorListener, rotationSensor, 1000000);
        } catch (Exception ex) { } // Good enough
    }

    public void stop()
    {
        try {
            // The manager and sensor are fetched again so unregistering does not depend on start
            // having assigned them.
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            sensorManager.unregisterListener(sensorListener);
        } catch (Exception ex) { }
    }

    public float getRoll()
    {
        return roll;
    }
};
