package com.galnovio.control.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Saves the "show clean memory" toggle of CleanMemoryActivity and tells the service, whose panel
 * and float view follow it.
 */
class CleanMemoryHandler extends Handler {

	final CleanMemoryActivity activity;

	CleanMemoryHandler(CleanMemoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == 201) {
			AppSettings.setCleanMemoryShown(activity, activity.cleanToggle.isChecked());
			activity.sendBroadcast(new Intent("com.galnovio.control.app.CLEAN_MEMORY"));
		}
	}
}
