/*
 * Runs TouchableAreaActivity's deferred actions on the thread that created it. Code 202 saves the
 * arrow toggle state and broadcasts ARROW_SHOW or ARROW_HIDE. Code 201 broadcasts
 * ACTION_ADJUST_AREA_START. Other codes are ignored.
 */
package com.galnovio.control.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class TouchableAreaHandler extends Handler {
	
	final TouchableAreaActivity activity;
	
	TouchableAreaHandler(TouchableAreaActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message message) {
		if (message.what == 202) {
			// The toggle is read when the message is handled, so after rapid taps the latest state
			// wins.
			boolean enabled = activity.arrowToggle.isChecked();
			if (enabled) {
				AppSettings.setArrowEnabled(activity, true);
				activity.sendBroadcast(new Intent("com.galnovio.control.ARROW_SHOW"));
			} else {
				AppSettings.setArrowEnabled(activity, false);
				activity.sendBroadcast(new Intent("com.galnovio.control.ARROW_HIDE"));
			}
		} else if (message.what == 201) {
			activity.sendBroadcast(new Intent("com.galnovio.control.ACTION_ADJUST_AREA_START"));
		}
	}
}
