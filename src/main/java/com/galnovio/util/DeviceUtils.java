/*
 * A single check of a secure system setting that other code can use to choose the float window
 * over the arrow.
 */
package com.galnovio.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {

	/**
	 * Under gesture navigation (navigation_mode 2) the system owns the bottom edge, so the panel
	 * is opened from the float window instead of the bottom arrow.
	 */
	public static boolean needsFloatWindow(Context context) {
		// Where the setting is missing, the default 0 applies and the result is false.
		return Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", 0) == 2;
	}
}
