/*
 * Turns an arrow view toward magnetic north from two sensor streams. start() registers this
 * listener for both sensors and stop() removes it. Each event replaces the stored copy of its
 * sensor's reading. Once both readings exist, the two are combined into a rotation matrix, then
 * into an azimuth, which rotates the arrow. Call setArrowView before start, because the first
 * event that completes both readings rotates the view.
 */
package com.prirevan.flashlight;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.ImageView;

/**
 * Turns an arrow view to magnetic north, from the accelerometer and the magnetic field sensor.
 */
public class Compass implements SensorEventListener {

	private SensorManager sensorManager;
	private Sensor accelerometer;
	private Sensor magnetometer;

	/**
	 * Null until that sensor first reports. The readings are kept across stop and start, so after
	 * a restart one new reading can already move the arrow.
	 */
	private float[] gravity;
	private float[] geomagnetic;

	private ImageView arrowView;

	public Compass(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}

	public void setArrowView(ImageView arrowView) {
		this.arrowView = arrowView;
	}

	/**
	 * Registering a listener that is already registered changes nothing, so a second start does no
	 * harm.
	 */
	public void start() {
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		// This one call removes the listener from both sensors.
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// A copy, because Android may reuse a SensorEvent and its values array for later
			// readings.
			gravity = event.values.clone();
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			geomagnetic = event.values.clone();
		}
		float[] rotation = new float[9];
		// The call returns false when the two readings give no usable matrix, for example in free
		// fall. The arrow then keeps its last angle.
		if (gravity != null && geomagnetic != null
				&& SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
			float[] orientation = new float[3];
			// Example: the phone lies flat with north toward the screen's right edge. The top then
			// faces west, the azimuth is -π/2, and the arrow gets -toDegrees(-π/2) = 90°.
			SensorManager.getOrientation(rotation, orientation);
			// The azimuth is the heading of the phone's top, clockwise from north, so the arrow
			// turns the other way to point north.
			arrowView.setRotation((float) -Math.toDegrees(orientation[0]));
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
