/*
 * Applies the float window switch of the style screen when message 204 arrives. It saves the
 * switch state, updates the screen to match and tells the service.
 */
package com.galnovio.control.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Handles the float window toggle of SettingsStyleActivity: saves the mode, shows the image choice
 * only while the window is on, and tells the service to show the arrow or the float view.
 */
class SettingsStyleHandler extends Handler {

	final SettingsStyleActivity activity;

	SettingsStyleHandler(SettingsStyleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == 204) {
			// The switch is read at handling time, so it holds the state the user left it in.
			boolean floatMode = activity.floatWindowToggle.isChecked();
			AppSettings.setFloatMode(activity, floatMode);
			activity.floatWindowSelect.setVisibility(floatMode ? View.VISIBLE : View.GONE);
			// The intent carries no mode, so whoever handles it must read the saved one. That is
			// why the save comes before the broadcast.
			activity.sendBroadcast(new Intent("com.galnovio.control.ARROR_OR_FLOAT_SHOW"));
		}
	}
}
