/*
 * Shortcut entry point: starts ControlService, posts message 200 to ShortcutHandler after 8 ms and
 * logs the tap. On destroy it drops the pending message and unregisters the receiver, ignoring
 * errors such as unregistering a receiver that was never registered.
 */
package com.galnovio.control.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.galnovio.control.service.ControlService;
import com.galnovio.util.StatsReporter;

public class ShortcutShowActivity extends Activity {

	BroadcastReceiver receiver = new ShortcutReceiver(this);
	
	private Handler handler = new ShortcutHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.startService(new Intent(this, ControlService.class));

		handler.sendEmptyMessageDelayed(200, 8);

		StatsReporter.logEvent(this, "cp_click_shortcut_icon");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
                    handler.removeMessages(200);
                    unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}
}
