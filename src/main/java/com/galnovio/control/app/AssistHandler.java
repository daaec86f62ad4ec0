package com.galnovio.control.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galnovio.control.service.ControlService;

/**
 * 200: opens the panel in assist mode as soon as the service has created it, then finishes the
 * activity. Until then the message is sent again after 100 ms.
 */
class AssistHandler extends Handler {

	final AssistActivity activity;

	AssistHandler(AssistActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == 200) {
			if (ControlService.controlPanel != null) {
				AppSettings.setAssistMode(activity, true);
				activity.sendBroadcast(new Intent("com.galnovio.control.PANEL_SHOW"));
				activity.finish();
			} else {
				sendEmptyMessageDelayed(200, 100);
			}
		}
	}
}
