/*
 * Waits for a set time and then starts ControlService. The wait runs on an AsyncTask worker
 * thread, so the settings screen is not blocked during the delay.
 */
package com.galnovio.control.app;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.galnovio.control.service.ControlService;

/**
 * Starts ControlService from a background thread after delayMillis. If the sleep is interrupted,
 * the service is not started. Always returns null.
 */
final class RefreshTask extends AsyncTask<String, Void, Uri> {

	private long delayMillis;
	final SettingsActivity activity;

	RefreshTask(SettingsActivity activity, long delayMillis) {
		this.activity = activity;
		this.delayMillis = delayMillis;
	}

	@Override
	protected Uri doInBackground(String... params) {
		try {
			// The sleep runs on the worker thread. The empty catch below gives no sign that an
			// interrupt skipped the start.
			Thread.sleep(delayMillis);
			// This is called from the worker thread. If the service is already running, the system
			// only delivers another start and does not create it again.
			activity.startService(new Intent(activity, ControlService.class));
		} catch (InterruptedException e) {
		}
		return null;
	}
}
