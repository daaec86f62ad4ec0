package com.galnovio.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On SCROLL_DEMO, scrolls the toggle row to its end; run() later scrolls it back, so the user sees
 * that the row holds more toggles.
 */
class ScrollDemoReceiver extends BroadcastReceiver implements Runnable {
	final ControlPanel panel;

	ScrollDemoReceiver(ControlPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		panel.scrollDemo();
	}

	@Override
	public void run() {
		panel.scrollFirstLine.smoothScrollTo(0, 0);
	}
}
