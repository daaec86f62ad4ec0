package com.galnovio.control;

import android.content.res.Resources;

/**
 * Whether the shortcut screen holds the panel open (set by ShortcutHandler, cleared by
 * ShortcutReceiver).
 */
public class PanelStateHolder {

	private static PanelStateHolder instance;
	private boolean active;

	public static synchronized PanelStateHolder getInstance() {
		if (instance == null)
			instance = new PanelStateHolder();
		return instance;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Below density 1.5 a 3 dp side strip is too thin to hit, so side areas keep 16 dp.
	 */
	public boolean useLargeTouchHeight() {
		return Resources.getSystem().getDisplayMetrics().density < 1.5f;
	}
}
