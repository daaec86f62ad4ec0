/*
 * Lists installed packages once into user and system app entries, each marked with its white list
 * membership. The white list is a string set in private preferences. The static prefs field is
 * shared by the instance and the static list methods, so init must run before them; load runs it
 * itself. release empties the lists in place and drops the instance.
 */
package com.galnovio.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * The installed apps, split into user and system apps, and the memory white list: package names
 * kept as a string set in SharedPreferences. Apps in the white list are spared when the panel
 * cleans memory.
 */
public class AppListManager {

	private static AppListManager instance;
	/**
	 * Set by init; null until then.
	 */
	private static SharedPreferences prefs;

	private LinkedList<AppEntry> userApps = new LinkedList<AppEntry>();
	private LinkedList<AppEntry> sysApps = new LinkedList<AppEntry>();
	private boolean loaded;

	/**
	 * Loads both lists at once on the first call; later calls return the same instance until
	 * release.
	 */
	public static AppListManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppListManager();
			instance.load(context);
		}
		return instance;
	}

	private void load(Context context) {
		init(context);
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			AppEntry entry = new AppEntry();
			entry.packageInfo = info;
			// The flag is a snapshot taken at load; setInWhiteList does not update it.
			entry.enabled = isInWhiteList(info.packageName);
			// Packages without application info go to the user list.
			if (info.applicationInfo != null
					&& (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				sysApps.add(entry);
			} else {
				userApps.add(entry);
			}
		}
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public LinkedList<AppEntry> getUserApps() {
		return userApps;
	}

	public LinkedList<AppEntry> getSysApps() {
		return sysApps;
	}

	/**
	 * Drops the lists and the instance, so the next getInstance loads the apps again.
	 */
	public void release() {
		// Clears the same list objects that callers hold, so lists returned earlier by getUserApps
		// and getSysApps become empty too.
		userApps.clear();
		sysApps.clear();
		loaded = false;
		instance = null;
	}

	/**
	 * Must run before setInWhiteList or isInWhiteList.
	 */
	public static void init(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("white_list", Context.MODE_PRIVATE);
	}

	public static void setInWhiteList(PackageInfo packageInfo, boolean inList) {
		// Edits a copy, since the set that preferences hand out is not to be changed in place; a
		// missing key starts from an empty set.
		Set<String> list = new HashSet<String>(prefs.getStringSet("packages", new HashSet<String>()));
		if (inList) {
			list.add(packageInfo.packageName);
		} else {
			list.remove(packageInfo.packageName);
		}
		prefs.edit().putStringSet("packages", list).apply();
	}

	public static boolean isInWhiteList(String packageName) {
		return prefs.getStringSet("packages", new HashSet<String>()).contains(packageName);
	}
}
