/*
 * Checks through its own delayed messages until ControlService has built the panel. It then hands
 * the panel to the shortcut activity and broadcasts the show request.
 */
package com.galnovio.control.app;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.galnovio.control.PanelStateHolder;
import com.galnovio.control.service.ControlService;

/**
 * 200: once the service has created the panel, marks the panel as held by the shortcut, listens for
 * its close and opens it. Until then the message is sent again after 100 ms.
 */
class ShortcutHandler extends Handler {

	final ShortcutShowActivity activity;

	ShortcutHandler(ShortcutShowActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == 200) {
			// controlPanel is static and is set in ControlService.onCreate. Null means the service
			// has not created the panel yet, or has already torn it down.
			if (ControlService.controlPanel != null) {
				AppSettings.setAssistMode(activity, false);
				PanelStateHolder.getInstance().setActive(true);
				// The close receiver is registered only once the panel exists, so a close can only
				// come from a panel that was shown.
				activity.registerReceiver(activity.receiver,
						new IntentFilter("com.galnovio.control.ACTION_CLOSE_SHORTCUT_ACITVITY"));
				activity.sendBroadcast(new Intent("com.galnovio.control.PANEL_SHOW"));
			} else {
				// Retries every 100 ms with no count. It goes on until the panel appears or the
				// handler's messages are removed.
				sendEmptyMessageDelayed(200, 100);
			}
		}
	}
}
