/*
 * Undoes what ShortcutHandler set up, once the panel reports that it closed: it clears the shared
 * active flag and ends the shortcut activity.
 */
package com.galnovio.control.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galnovio.control.PanelStateHolder;

/**
 * The panel closed: the shortcut no longer holds it, and its activity finishes.
 */
class ShortcutReceiver extends BroadcastReceiver {

	final ShortcutShowActivity activity;

	ShortcutReceiver(ShortcutShowActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents with any other action are ignored.
		if ("com.galnovio.control.ACTION_CLOSE_SHORTCUT_ACITVITY".equals(intent.getAction())) {
			// Cleared before finish, so the shared state no longer marks the panel as held once
			// the activity is gone.
			PanelStateHolder.getInstance().setActive(false);
			activity.finish();
		}
	}
}
