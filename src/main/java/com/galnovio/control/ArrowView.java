/*
 * An image view that draws the arrow when the setting is on and nothing when it is off, keeping
 * its touch area either way. refresh re-reads the setting. updateVisibility hides the view while
 * locked or in float mode.
 */
package com.galnovio.control;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.galnovio.control.app.AppSettings;
import com.galnovio.control.app.R;

/**
 * The touch area that opens the panel. It stays touchable with the arrow off; only the arrow
 * image follows the setting.
 */
public class ArrowView extends ImageView {

	public ArrowView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_INSIDE);
		setBackgroundColor(Color.TRANSPARENT);
		// false: only the image is set here, and visibility stays at the view's default.
		refresh(false);
	}

	public void hide() {
		setVisibility(GONE);
	}

	/**
	 * Re-reads the arrow setting; show also brings the area back as updateVisibility(false) does.
	 */
	public void refresh(boolean show) {
		if (AppSettings.isArrowEnabled(getContext()))
			setImageResource(R.drawable.touch_arrow);
		else
			setImageDrawable(null);
		if (show)
			updateVisibility(false);
	}

	/**
	 * Hidden while locked and in float mode, where the float view opens the panel instead.
	 */
	public void updateVisibility(boolean locked) {
		setVisibility(locked || AppSettings.isFloatMode(getContext()) ? GONE : VISIBLE);
	}
}
