/*
 * Thin wrappers over the default shared preferences, plus one check of the device locale. The
 * setters use apply, so a write is visible at once and reaches disk in the background.
 */
package com.galnovio.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The China stock code typed in the real-time footer, and the address of the quote server that
 * answers for it and for the indexes.
 */
public class StockSettings {

	/**
	 * The footer is offered where the device is set to China.
	 */
	public static boolean isChinaStockEnabled(Context context) {
		// Compares the country of the configuration locale, ignoring case, so any language paired
		// with country CN counts.
		return "CN".equalsIgnoreCase(context.getResources().getConfiguration().locale.getCountry());
	}

	public static String getChinaStockValue(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("china_stock_value", "");
	}

	public static void setChinaStockValue(Context context, String value) {
		// QuoteFetcher reads this code again on each type 15 refresh, so a change applies from the
		// next refresh.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("china_stock_value", value).apply();
	}

	public static String getQuoteServer(Context context) {
		// With nothing stored, the server is the device itself on port 8765. QuoteFetcher appends
		// /quote to this value, so a trailing slash would put a double slash in the path.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("quote_server", "http://localhost:8765");
	}

	public static void setQuoteServer(Context context, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("quote_server", value).apply();
	}
}
