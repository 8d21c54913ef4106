/*
 * Turns accelerometer events into shake callbacks. Each event adds the change in total
 * acceleration to a level that decays by 10% per event; about every 750 ms the level is compared
 * with the sensitivity, and the listener fires when it is above it and more than minInterval ms
 * have passed since the last shake. startListening resets this state on every call but registers
 * the sensor only once.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Date;

public final class ShakeDetector implements SensorEventListener
{
	public static int MAX_SHAKE_LEVEL = 14;
	public static int MIN_SHAKE_LEVEL = 1;
	public static int DEFAULT_SENSITIVITY = 2;

	public interface ShakeListener
	{
		public void onShake();
	}

	private final ShakeListener listener;

	private int sensitivity = DEFAULT_SENSITIVITY;
	private long minInterval = 3000;

	float shakeLevel;
	float currentMagnitude;
	float previousMagnitude;

	private SensorManager sensorManager;
	private Sensor sensor;

	long lastShakeTime = 0;
	long lastSampleTime = 0;

	public ShakeDetector(ShakeListener listener)
	{
		this.listener = listener;
	}

	public final void setSensitivity(int sensitivity)
	{
		this.sensitivity = sensitivity;
		// The gap between shakes drops from the initial 3000 ms to 2000.
		minInterval = 2000;
	}

    public final boolean startListening(SensorManager manager)
    {
        try
        {
            lastSampleTime = new Date().getTime();
            shakeLevel = 0;
            // Starting both magnitudes at gravity makes the first reading at rest add about zero;
            // starting at 0 would add about 9.8 to the level right away, far above the default
            // threshold of 2.
            currentMagnitude = SensorManager.GRAVITY_EARTH;
            previousMagnitude = SensorManager.GRAVITY_EARTH;

            if (sensor == null)  {
                sensor =
                    manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

                if (sensor != null)  {
                    sensorManager = manager;
                    manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                }

                return (sensor != null);
            }

            return true;
        }
        catch(Exception ex)
        {
            // the error message is built but not reported
            try { String errorMessage = "Error start: " + ex.getMessage() + "..."; } catch(Exception ex2) {}
        }

        return false;
    }

	public final void stopListening() {
	    try {
	    if (sensor != null)
	    {
	    	sensorManager.unregisterListener(this, sensor);
	    	sensorManager = null;
	    	sensor = null;
	    }
	    }
        catch(Exception ex)
        {
            // the error message is built but not reported
            try { String errorMessage = "Error stop: " + ex.getMessage() + "..."; } catch(Exception ex2) {}
        }
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
	    try {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// compute magnitude of acceleration vector
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

            previousMagnitude = currentMagnitude;
            currentMagnitude = (float)Math.sqrt(x * x + y * y + z * z);
            // Example: a jump from 9.81 to 15.0 adds 5.19; dropping back to 9.81 then gives -5.19
            // + 0.9 * 5.19 = -0.52, so the level rises on increases and goes negative on
            // decreases.
            shakeLevel = currentMagnitude - previousMagnitude + (shakeLevel * 0.90f);
            // The level is tested only on the first event after each 750 ms mark, so a peak that
            // has decayed by then is not counted.
            if(new Date().getTime() - lastSampleTime >= 750)
            {
                lastSampleTime = new Date().getTime();
                if(shakeLevel > sensitivity && new Date().getTime() - lastShakeTime > minInterval)
                {
                    lastShakeTime = new Date().getTime();
                    // Exceptions from the listener are swallowed so sampling goes on.
                    try { listener.onShake();
                    } catch(Exception ex) {}
                }
            }
		} }
        catch(Exception ex)
        {
        }
	}
}
