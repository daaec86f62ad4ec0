/*
 * Applies the control center switch through the settings screen's message queue: it reads the
 * switch, saves the state and brings the service in line with it.
 */
package com.galnovio.control.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galnovio.control.service.ControlService;

/**
 * Handles SettingsActivity's messages. 202: the controls center switch, already flipped when the
 * message runs, is saved, and the service started or stopped to match.
 */
class SettingsHandler extends Handler {

	final SettingsActivity activity;

	SettingsHandler(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		// Any other message code is ignored.
		if (message.what == 202) {
			// The switch is read when the message is handled, not when it was sent. If several
			// messages queue up, the last state is the one that counts.
			boolean enabled = activity.controlsCenterToggle.isChecked();
			AppSettings.setControlCenterEnabled(activity, enabled);
			if (enabled) {
				activity.startService(new Intent(activity, ControlService.class));
			} else {
				activity.stopControlService();
			}
		}
	}
}
