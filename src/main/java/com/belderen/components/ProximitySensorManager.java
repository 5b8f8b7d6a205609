/*
 * Wraps the default proximity sensor and turns its readings into onNear or onFar calls on a
 * delegate. Callers start and stop delivery with registerListener and unregisterListener.
 * isSensorActive reports which of the two was called last.
 */
package com.belderen.components;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.belderen.utils.Tools;

public class ProximitySensorManager implements SensorEventListener {
    private SensorManager mSensorManager;
    private Sensor mProximity;
    private boolean isSensorActive = false;
    private ProximityDelegate delegate;
    /**
     * The sensor's maximum range, used as the "far" reading. It stays 0.0 when the device has no
     * proximity sensor.
     */
    private float MAX_FAR;

    public ProximitySensorManager(Context ctx, ProximityDelegate delegate) {
        mSensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        this.delegate = delegate;
        if(mProximity != null) MAX_FAR = mProximity.getMaximumRange();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(delegate != null)
            if(event.values[0] == MAX_FAR)
                delegate.onFar();
            else
                delegate.onNear();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void registerListener() {
        // With a null delegate both register and unregister do nothing, and the active flag is
        // left unchanged.
        if(delegate != null) {
            mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_UI);
            isSensorActive = true;
            Tools.trace("Proximity sensor start listening...");
        }
    }

    public void unregisterListener() {
        if(delegate != null) {
            // Removes this listener from every sensor it was registered on, not only the proximity
            // sensor.
            mSensorManager.unregisterListener(this);
            isSensorActive = false;
            Tools.trace("Proximity sensor stop listening...");
        }
    }

    public boolean isSensorActive() {
        return isSensorActive;
    }
}
