/*
 * Watches the default light sensor and calls the listener when two consecutive readings differ by
 * more than the sensitivity, with at least minInterval milliseconds between calls. startListening
 * registers once and reports whether a sensor is registered; stopListening unregisters and clears
 * the fields so a later start can register again. Readings arrive through onSensorChanged, which
 * keeps the previous reading in lastValue.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Date;

public final class LightChangeDetector implements SensorEventListener
{
	public static int MAX_SENSITIVITY = 140;
	public static int MIN_SENSITIVITY = 1;
	public static int DEFAULT_SENSITIVITY = 20;

	public interface LightChangeListener
	{
		public void onLightChanged();
	}

	private final LightChangeListener listener;

	private int sensitivity = DEFAULT_SENSITIVITY;
	// sentinel meaning no reading has been taken yet
	private float lastValue = 3.6367664E08F;
	private long minInterval = 2000;

	private SensorManager sensorManager;
	private Sensor sensor;

	long lastTriggerTime = 0;

	public LightChangeDetector(LightChangeListener listener)
	{
		this.listener = listener;
	}

	/**
	 * The value is stored as given, without applying MIN or MAX, and the gap between triggers
	 * becomes 4000 ms instead of the initial 2000.
	 */
	public final void setSensitivity(int sensitivity)
	{
		this.sensitivity = sensitivity;
		this.minInterval = 4000;
	}

    public final boolean startListening(SensorManager manager)
    {
        try
        {
            if (sensor == null)  {
                sensor =
                    manager.getDefaultSensor(Sensor.TYPE_LIGHT);

                if (sensor != null)  {
                    sensorManager = manager;
                    // A delay of 0 equals SensorManager.SENSOR_DELAY_FASTEST, the highest event
                    // rate.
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
		if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
			// only one value
			float value = event.values[0];

			// The first reading only seeds lastValue, so it can never trigger.
			if(lastValue == 3.6367664E08F) lastValue = value;

			// Example with sensitivity 20: readings of 100 then 125 lux differ by 25 and fire if
			// more than minInterval ms have passed; 100 then 115 do not. Because lastValue is
			// replaced on every event, a slow change of under 20 per event never fires.
			if(Math.abs(value - lastValue) > sensitivity && new Date().getTime() - lastTriggerTime > minInterval)
			{
			    lastTriggerTime = new Date().getTime();
			    listener.onLightChanged();
			}

			lastValue = value;

		} }
        catch(Exception ex)
        {
        }
	}
}
