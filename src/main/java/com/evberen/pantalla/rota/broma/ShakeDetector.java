/*
 * Listens to the default accelerometer from the moment it is constructed. It calls its listener
 * once, when the squared acceleration divided by g² exceeds the sensitivity and more than 630 ms
 * have passed since the class-wide lastShakeTime. It then unregisters itself through finalize.
 * Because lastShakeTime is static, constructing any new ShakeDetector restarts the wait for every
 * live instance.
 */
package com.evberen.pantalla.rota.broma;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener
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
    public ShakeDetector(Context context, ShakeListener listener, int seekLevel, Float sensitivity)
    {
        this.listener=listener;
        this.seekLevel=seekLevel;
        this.sensorManager=(SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor=sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Registration happens in the constructor; there is no separate start call.
        sensorManager.registerListener(this,sensor,SensorManager.SENSOR_DELAY_NORMAL);
        lastShakeTime=System.currentTimeMillis();
        this.sensitivity=sensitivity;
    }
    public void onAccuracyChanged(Sensor sensor,int accuracy)
    {
        //ignored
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
            // At rest the sensor reads about g, so the ratio is near 1. With sensitivity 5/3 ≈
            // 1.67, a reading must exceed about 1.29 g to count.
            float shakeThreshold=SensorManager.GRAVITY_EARTH*SensorManager.GRAVITY_EARTH;
            //no mas de una agitacion por 0.6 seg
            if (shakeMagSquared/shakeThreshold>sensitivity&&currentTime-lastShakeTime>630)
            {
                lastShakeTime=currentTime;
                listener.onShake(seekLevel);
                try {
                    // Unregisters after the first shake, so each detector fires only once and a
                    // new one is needed for another shake.
                    finalize();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }
    public void finalize() throws Throwable
    {
        // Clearing the listener makes any event already queued fail the null check above.
        sensorManager.unregisterListener(this);
        listener=null;
        super.finalize();
        System.gc();
    }
}
