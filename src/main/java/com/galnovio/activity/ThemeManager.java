/*
 * Reads and caches the panel's two background colours and a blurred copy of the current wallpaper,
 * each on first request. getInstance shares one manager per application context. reload clears all
 * three, so the next calls read the resources and the wallpaper again.
 */
package com.galnovio.activity;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.galnovio.control.app.R;

/**
 * What the panel draws per theme: its background colour for each style and the blurred wallpaper.
 * Both are kept once read; reload drops them so they are read again.
 */
public class ThemeManager {

	private static ThemeManager instance;

	final Context context;
	/**
	 * Boxed so that null can mean not yet read.
	 */
	private Integer iosColor, normalColor;
	private Drawable blurredWallpaper;

	private ThemeManager(Context context) {
		this.context = context;
	}

	/**
	 * One instance per application context.
	 */
	public static ThemeManager getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new ThemeManager(context.getApplicationContext());
		return instance;
	}

	public int getPanelColor(boolean iosStyle) {
		if (iosStyle) {
			if (iosColor == null)
				iosColor = context.getResources().getColor(R.color.cp_panel_ios);
			return iosColor;
		}
		if (normalColor == null)
			normalColor = context.getResources().getColor(R.color.cp_panel_normal);
		return normalColor;
	}

	/**
	 * The wallpaper scaled down to an eighth and drawn back up with filtering, which blurs it. Null
	 * when the wallpaper can't be read, for whatever reason.
	 */
	public Drawable getBlurredWallpaper() {
		// Only a success is cached; after a failure the field stays null and the next call reads
		// the wallpaper again.
		if (blurredWallpaper == null) {
			try {
				Drawable wallpaper = WallpaperManager.getInstance(context).getDrawable();
				// Divides by eight with a floor of one pixel: a 1080 by 1920 wallpaper gives 135
				// by 240, and a 5 pixel wide one still gives a width of 1.
				int width = Math.max(1, wallpaper.getIntrinsicWidth() / 8);
				int height = Math.max(1, wallpaper.getIntrinsicHeight() / 8);
				Bitmap small = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				// Bounds of the small size make draw shrink the whole wallpaper into the small
				// bitmap.
				wallpaper.setBounds(0, 0, width, height);
				wallpaper.draw(new Canvas(small));
				// Scaling back up by eight with filtering spreads each small pixel over an 8 by 8
				// area; 135 by 240 returns as 1080 by 1920, and a 1001 wide wallpaper returns 1000
				// wide.
				Bitmap blurred = Bitmap.createScaledBitmap(small, width * 8, height * 8, true);
				blurredWallpaper = new BitmapDrawable(context.getResources(), blurred);
			} catch (Throwable e) {
				// Also a runtime whose WallpaperManager can't load.
				return null;
			}
		}
		return blurredWallpaper;
	}

	public void reload() {
		iosColor = null;
		normalColor = null;
		blurredWallpaper = null;
	}
}
