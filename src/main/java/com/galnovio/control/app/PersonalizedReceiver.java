package com.galnovio.control.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The panel's answers to PersonalizedActivity: DIALOG_DISMISS once the icons are redrawn closes the
 * "please wait" dialog; BLUR_CLOSE, sent when the panel could not blur, unchecks the blur toggle.
 */
class PersonalizedReceiver extends BroadcastReceiver {

	final PersonalizedActivity activity;

	PersonalizedReceiver(PersonalizedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.galnovio.control.DIALOG_DISMISS".equals(action)) {
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
		} else if ("com.galnovio.control.BLUR_CLOSE".equals(action)) {
			activity.blurToggle.setChecked(false);
		}
	}
}
