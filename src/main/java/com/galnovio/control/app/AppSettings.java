package com.galnovio.control.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * Every setting of the app, one SharedPreferences key each.
 */
public class AppSettings {

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static boolean get(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	private static int get(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	private static void put(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	private static void put(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static boolean isInitialized(Context context) {
		return get(context, "initialized", false);
	}

	public static void setInitialized(Context context, boolean value) {
		put(context, "initialized", value);
	}

	public static void setNotificationEnabled(Context context, boolean value) {
		put(context, "notification_enabled", value);
	}

	public static void setVibrateEnabled(Context context, boolean value) {
		put(context, "vibrate_enabled", value);
	}

	public static void setTriggerAlpha(Context context, int value) {
		put(context, "trigger_alpha", value);
	}

	public static void setTriggerSize(Context context, int value) {
		put(context, "trigger_size", value);
	}

	public static boolean isControlCenterEnabled(Context context) {
		return get(context, "control_center_enabled", false);
	}

	public static void setControlCenterEnabled(Context context, boolean value) {
		put(context, "control_center_enabled", value);
	}

	public static boolean isDataServiceEnabled(Context context) {
		return get(context, "data_service_enabled", true);
	}

	public static void setDataServiceEnabled(Context context, boolean value) {
		put(context, "data_service_enabled", value);
	}

	public static boolean isReminderEnabled(Context context) {
		return get(context, "reminder_enabled", true);
	}

	public static void setReminderEnabled(Context context, boolean value) {
		put(context, "reminder_enabled", value);
	}

	/**
	 * Never saved, the reminder counts from the app's first install.
	 */
	public static long getLastReminderTime(Context context) {
		long firstInstall = 0;
		try {
			firstInstall = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return prefs(context).getLong("last_reminder_time", firstInstall);
	}

	public static void setLastReminderTime(Context context, long value) {
		prefs(context).edit().putLong("last_reminder_time", value).apply();
	}

	public static boolean isScrollDemoPending(Context context) {
		return get(context, "scroll_demo_pending", true);
	}

	public static void setScrollDemoPending(Context context, boolean value) {
		put(context, "scroll_demo_pending", value);
	}

	public static boolean shouldReportSystemVersion(Context context) {
		return get(context, "report_system_version", true);
	}

	public static void setReportSystemVersion(Context context, boolean value) {
		put(context, "report_system_version", value);
	}

	public static boolean isAssistMode(Context context) {
		return get(context, "assist_mode", false);
	}

	public static void setAssistMode(Context context, boolean value) {
		put(context, "assist_mode", value);
	}

	public static boolean isIosStyle(Context context) {
		return get(context, "ios_style", false);
	}

	public static void setIosStyle(Context context, boolean value) {
		put(context, "ios_style", value);
	}

	public static boolean isShakeToOpen(Context context) {
		return get(context, "shake_to_open", false);
	}

	public static void setShakeToOpen(Context context, boolean value) {
		put(context, "shake_to_open", value);
	}

	public static boolean isBlurStyle(Context context) {
		return get(context, "blur_style", false);
	}

	public static void setBlurStyle(Context context, boolean value) {
		put(context, "blur_style", value);
	}

	public static boolean isIconStyle(Context context) {
		return get(context, "color_icon_style", true);
	}

	public static void setIconStyle(Context context, boolean value) {
		put(context, "color_icon_style", value);
	}

	public static boolean isMusicPlayerShown(Context context) {
		return get(context, "show_music_player", true);
	}

	public static void setMusicPlayerShown(Context context, boolean value) {
		put(context, "show_music_player", value);
	}

	public static boolean isBottomLineShown(Context context) {
		return get(context, "show_bottom_line", true);
	}

	public static void setBottomLineShown(Context context, boolean value) {
		put(context, "show_bottom_line", value);
	}

	public static boolean isOpacitySeekBarShown(Context context) {
		return get(context, "show_opacity_seekbar", true);
	}

	public static void setOpacitySeekBarShown(Context context, boolean value) {
		put(context, "show_opacity_seekbar", value);
	}

	public static boolean isVolumeSeekBarShown(Context context) {
		return get(context, "show_volumn_seekbar", true);
	}

	public static void setVolumeSeekBarShown(Context context, boolean value) {
		put(context, "show_volumn_seekbar", value);
	}

	public static boolean isCleanMemoryShown(Context context) {
		return get(context, "show_clean_memory", true);
	}

	public static void setCleanMemoryShown(Context context, boolean value) {
		put(context, "show_clean_memory", value);
	}

	public static boolean isLandscapeShown(Context context) {
		return get(context, "show_land", true);
	}

	public static void setLandscapeShown(Context context, boolean value) {
		put(context, "show_land", value);
	}

	public static boolean isFloatMode(Context context) {
		return get(context, "float_mode", false);
	}

	public static void setFloatMode(Context context, boolean value) {
		put(context, "float_mode", value);
	}

	public static int getFloatImageIndex(Context context) {
		return get(context, "float_image_index", 0);
	}

	public static void setFloatImageIndex(Context context, int value) {
		put(context, "float_image_index", value);
	}

	/**
	 * -1 means no stored position: the float view takes its default place.
	 */
	public static int getFloatPositionX(Context context) {
		return get(context, "float_position_x", -1);
	}

	public static void setFloatPositionX(Context context, int value) {
		put(context, "float_position_x", value);
	}

	public static int getFloatPositionY(Context context) {
		return get(context, "float_position_y", -1);
	}

	public static void setFloatPositionY(Context context, int value) {
		put(context, "float_position_y", value);
	}

	public static boolean isArrowEnabled(Context context) {
		return get(context, "arrow_enabled", true);
	}

	public static void setArrowEnabled(Context context, boolean value) {
		put(context, "arrow_enabled", value);
	}

	/**
	 * Index into TouchableAreaActivity.touchableStyles: 0–2 bottom, 3–5 left, 6–8 right.
	 */
	public static int getTouchableStyle(Context context) {
		return get(context, "touchable_style", 1);
	}

	public static void setTouchableStyle(Context context, int value) {
		put(context, "touchable_style", value);
	}

	public static int getTouchableWidth(Context context) {
		return get(context, "touchable_width", 50);
	}

	public static void setTouchableWidth(Context context, int value) {
		put(context, "touchable_width", value);
	}

	/**
	 * In dp.
	 */
	public static int getTouchableHeight(Context context) {
		return get(context, "touchable_height", 16);
	}

	public static void setTouchableHeight(Context context, int value) {
		put(context, "touchable_height", value);
	}

	/**
	 * The number of a RealTimeDataActivity.allItems row, or 15 for the China stock code.
	 */
	public static int getRealTimeDataType(Context context) {
		return get(context, "real_time_data_type", 0);
	}

	public static void setRealTimeDataType(Context context, int value) {
		put(context, "real_time_data_type", value);
	}

	/**
	 * Index into ControlPanel.toggleLabels. Every toggle shows until it is unmarked.
	 */
	public static boolean isToggleShown(Context context, int index) {
		return get(context, "toggle_shown_" + index, true);
	}

	public static void setToggleShown(Context context, int index, boolean value) {
		put(context, "toggle_shown_" + index, value);
	}

	/**
	 * Package names of the apps on the panel's bottom line, comma separated; none until chosen.
	 */
	public static String getShownApps(Context context) {
		return prefs(context).getString("shown_apps", "");
	}

	public static void setShownApps(Context context, String value) {
		prefs(context).edit().putString("shown_apps", value).apply();
	}
}
