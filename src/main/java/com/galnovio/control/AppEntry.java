/*
 * Pairs an installed package with its memory white list flag.
 */
package com.galnovio.control;

import android.content.pm.PackageInfo;

/**
 * One installed app of the memory white list and whether it is in the list.
 */
public class AppEntry {
	public PackageInfo packageInfo;
	public boolean enabled;
}
