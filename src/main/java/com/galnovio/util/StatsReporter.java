/*
 * Static helpers with shared state: onPanelOpened stamps the time that onPanelClosed later reads,
 * so they must be called in that order. The context arguments are not used.
 */
package com.galnovio.util;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

/**
 * Usage events. No analytics service is named, so each event is written to the log under the tag
 * StatsReporter.
 */
public class StatsReporter {

	private static final String TAG = "StatsReporter";
	/**
	 * Starts at 0, so a close with no open before it logs the whole time since boot.
	 */
	private static long panelOpenedAt;

	public static void logEvent(Context context, String event) {
		Log.i(TAG, event);
	}

	public static void logEventWithLabel(Context context, String event, String label) {
		Log.i(TAG, event + ": " + label);
	}

	public static void onPanelOpened(Context context) {
		// A second open before a close stamps the time again, so only the last open is timed.
		panelOpenedAt = SystemClock.elapsedRealtime();
		Log.i(TAG, "panel_opened");
	}

	/**
	 * Logs how long the panel was open, in ms.
	 */
	public static void onPanelClosed(Context context) {
		Log.i(TAG, "panel_closed: " + (SystemClock.elapsedRealtime() - panelOpenedAt) + " ms");
	}
}
