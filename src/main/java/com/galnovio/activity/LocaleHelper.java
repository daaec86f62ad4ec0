/*
 * Caches string resources by id and installed apps' labels by package name, both read through the
 * application context. getInstance hands out one shared helper and builds a new, empty one when
 * called with a different application context. reset must follow a locale change, since nothing
 * else drops the cached text.
 */
package com.galnovio.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import java.util.HashMap;

/**
 * The panel's labels in the current locale: toggle labels by string id and app labels by package
 * name. Each is read once; reset drops them after the locale changes.
 */
public class LocaleHelper {

	private static LocaleHelper instance;

	final Context context;
	private final SparseArray<String> labels = new SparseArray<String>();
	private final HashMap<String, String> appLabels = new HashMap<String, String>();

	private LocaleHelper(Context context) {
		this.context = context;
	}

	/**
	 * One instance per application context.
	 */
	public static LocaleHelper getInstance(Context context) {
		// Comparing application contexts rather than the caller's lets every activity and view of
		// one app share a single cache.
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new LocaleHelper(context.getApplicationContext());
		return instance;
	}

	public String getLabel(int resId) {
		String label = labels.get(resId);
		if (label == null) {
			label = context.getString(resId);
			labels.put(resId, label);
		}
		return label;
	}

	/**
	 * Throws NameNotFoundException for a package that is not installed.
	 */
	public String getAppLabel(String packageName) throws PackageManager.NameNotFoundException {
		String label = appLabels.get(packageName);
		// Only labels that were found are stored, so a missing package throws again on every call.
		if (label == null) {
			PackageManager pm = context.getPackageManager();
			label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
			appLabels.put(packageName, label);
		}
		return label;
	}

	public void reset() {
		labels.clear();
		appLabels.clear();
	}
}
