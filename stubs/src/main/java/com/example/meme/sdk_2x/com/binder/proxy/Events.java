/*
 * Stand-in for an ad SDK that can't be had here. It shows no ad: it only logs each call, so the
 * screens that call it run as they would with the SDK.
 */
package com.example.meme.sdk_2x.com.binder.proxy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Events {

	public static void init(Context context) {
		Log.d("Events", "init (stand-in, no ads)");
	}

	public static void loadAndShowAds(String placement, Activity activity) {
		Log.d("Events", "no ad shown for " + placement);
	}
}
