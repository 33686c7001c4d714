/*
 * Turns accelerometer readings into counted shake events for a listener, ignoring peaks that come
 * too close together and restarting the count after a pause.
 */
package com.welmetia.screenshot.service;

import android.annotation.SuppressLint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {

	public interface OnShakeListener {
		void onShake(int count);
	}

	private OnShakeListener listener;
	private long lastShakeTime;
	private int shakeCount;

	public void setListener(OnShakeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}

	@SuppressLint("FloatMath")
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (listener != null) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			float gX = x / SensorManager.GRAVITY_EARTH;
			float gY = y / SensorManager.GRAVITY_EARTH;
			float gZ = z / SensorManager.GRAVITY_EARTH;

			// Total acceleration in units of gravity; at rest it reads about 1, and readings of
			// 20, 20 and 9.81 m/s² give about 3.05, which passes the 2.9 threshold.
			float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);
			if (gForce > 2.9f) {
				long now = System.currentTimeMillis();
				// lastShakeTime starts at 0, so the first strong reading passes both checks and
				// the count starts at 1.
				if (lastShakeTime + 500 > now) {
					// ignore shake events too close to each other (500ms)
					return;
				}
				// reset the count after 3 seconds without shaking
				if (lastShakeTime + 3000 < now) {
					shakeCount = 0;
				}
				lastShakeTime = now;
				shakeCount++;
				listener.onShake(shakeCount);
			}
		}
	}
}
