/*
 * Performs the same one-shot accelerometer detection as ShakeDetector but keeps its own static
 * lastShakeTime, so its 630 ms wait is independent of that class. ScratchService creates one each
 * time an image appears. Because construction resets the timer, the first shake that counts must
 * come more than 630 ms after that.
 */
package com.evberen.pantalla.rota.broma;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetectorFallback implements SensorEventListener
{
    private SensorManager sensorManager;
    private ShakeListener listener;
    private static long lastShakeTime;
    private int seekLevel=0;
    private Float sensitivity=2.0f;
    public interface ShakeListener
    {
        boolean onShake(int seekLevel);
    }
    public ShakeDetectorFallback(Context context, ShakeListener listener, int seekLevel, Float sensitivity)
    {
        this.listener=listener;
        this.seekLevel=seekLevel;
        this.sensorManager=(SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor=sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this,sensor,SensorManager.SENSOR_DELAY_NORMAL);
        // Resets the wait for every instance of this class, not only this one.
        lastShakeTime=System.currentTimeMillis();
        this.sensitivity=sensitivity;
    }
    public void onAccuracyChanged(Sensor sensor,int accuracy)
    {

    }
    public void onSensorChanged(SensorEvent event)
    {
        if (event.sensor.getType()==Sensor.TYPE_ACCELEROMETER)
        {
            handleAcceleration(event);
        }
    }
    private void handleAcceleration(SensorEvent event)
    {
        if (listener!=null)
        {
            float[] values=event.values;
            float ax=values[0];
            float ay=values[1];
            float az=values[2];
            long currentTime=System.currentTimeMillis();
            float shakeMagSquared=ax*ax+ay*ay+az*az;
            float shakeThreshold=SensorManager.GRAVITY_EARTH*SensorManager.GRAVITY_EARTH;
            // Example with sensitivity 5/3: ax=ay=0 and az=14 give 196/96.17 ≈ 2.04 > 1.67, so the
            // listener fires if the 630 ms have passed.
            if (shakeMagSquared/shakeThreshold>sensitivity&&currentTime-lastShakeTime>630)
            {
                lastShakeTime=currentTime;
                listener.onShake(seekLevel);
                try {
                    // One-shot: the sensor is released right after the listener runs.
                    finalize();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }
    public void finalize() throws Throwable
    {
        sensorManager.unregisterListener(this);
        // With the listener cleared, events still in flight are ignored by the null check.
        listener=null;
        super.finalize();
        System.gc();
    }
}
