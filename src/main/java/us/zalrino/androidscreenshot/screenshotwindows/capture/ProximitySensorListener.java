/*
 * Applies the light detector's scheme to the default proximity sensor: the listener is called when
 * consecutive distance readings differ by more than the sensitivity and more than 4000 ms have
 * passed since the previous call. startListening registers at most once, stopListening unregisters
 * and resets the fields, and the first reading only seeds lastValue.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Date;

public final class ProximitySensorListener implements SensorEventListener
{
	public static int MAX_SENSITIVITY = 16;
	public static int MIN_SENSITIVITY = 1;
	public static int DEFAULT_SENSITIVITY = 4;

	public interface ProximityListener
	{
		public void onProximityChanged();
	}

	private final ProximityListener listener;

	private int sensitivity = DEFAULT_SENSITIVITY;
	// sentinel meaning no reading has been taken yet
	private float lastValue = 3.6367664E08F;
	private long minInterval = 4000;

	private SensorManager sensorManager;
	private Sensor sensor;

	long lastTriggerTime = 0;

	public ProximitySensorListener(ProximityListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Stores the threshold as given; minInterval is set to 4000, the same as its initial value.
	 */
	public final void setSensitivity(int sensitivity)
	{
		this.sensitivity = sensitivity;
		minInterval = 4000;
	}

    public final boolean startListening(SensorManager manager)
    {
        try
        {
            // A second start while a sensor is registered returns true and ignores the new
            // manager.
            if (sensor == null)  {
                sensor =
                    manager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

                if (sensor != null)  {
                    sensorManager = manager;
                    // Delay 0 asks for the fastest event rate.
                    manager.registerListener(this, sensor, 0);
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
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			// only one value
			float value = event.values[0];

			if(lastValue == 3.6367664E08F) lastValue = value;

			// The test is strict: with the default 4, readings of 0 then 5 differ by 5 and fire,
			// but with sensitivity 5 the same change never does. lastTriggerTime starts at 0, so
			// the first qualifying change fires at once.
			if(Math.abs(value - lastValue) > sensitivity && new Date().getTime() - lastTriggerTime > minInterval)
			{
			    lastTriggerTime = new Date().getTime();
			    listener.onProximityChanged();
			}

			lastValue = value;

		} }
        catch(Exception ex)
        {
        }
	}
}
