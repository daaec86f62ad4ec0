/*
 * Turns raw accelerometer readings into a panel open. It reads the setting on every event, so
 * turning it on or off takes effect at once.
 */
package com.galnovio.control.service;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.galnovio.control.app.AppSettings;

/**
 * Shake to open: a jolt above 2.5 g opens a closed panel, at most once a second, while the
 * setting is on.
 */
class ShakeListener implements SensorEventListener {

	final ControlService service;
	long lastShake;

	ShakeListener(ControlService service) {
		this.service = service;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (!AppSettings.isShakeToOpen(service))
			return;
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// The length of the acceleration vector in g; a device lying still reads about 1. For
		// example, (0, 9.8, 20) gives about 22.27 / 9.81, which is 2.27, so it does not count.
		double force = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		long now = SystemClock.elapsedRealtime();
		// elapsedRealtime keeps counting in deep sleep and ignores wall clock changes, so the
		// one-second gap holds. lastShake starts at 0.
		if (force > 2.5 && now - lastShake > 1000) {
			lastShake = now;
			// A shake while the panel is already expanded still restarts the one-second gap.
			if (!service.slidingPanel.isExpanded())
				service.openPanel();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
