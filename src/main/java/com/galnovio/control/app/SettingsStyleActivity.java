/*
 * Style screen for the floating window. A toggle switches float mode, and a grid holds one tile
 * per entry in floatImageIds, with a marker on the image currently chosen. The toggle schedules
 * message 204 on SettingsStyleHandler and also enables or disables the touchable-area row at once,
 * so float mode and touchable-area editing are never available together. Tile taps go to
 * FloatItemClickListener, and setItemUsedVisibility lets it move the marker.
 */
package com.galnovio.control.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class SettingsStyleActivity extends Activity implements View.OnClickListener {

	ToggleButton floatWindowToggle;

	private ImageView controlsCenterBack;
	private LinearLayout touchableArea;

	private TextView touchableAreaText;

	private ImageView touchableAreaImage;

	LinearLayout floatWindowSelect;

	private Handler handler;
	private final int floatWindowMessage = 204;
	private int displayWidth;
	public static final int[] floatImageIds = new int[] {
			R.drawable.float_image_1, R.drawable.float_image_2,
			R.drawable.float_image_3, R.drawable.float_image_4,
			R.drawable.float_image_15 };
	private GridLayout gridLayoutOther;
	private View.OnClickListener itemClickListener = new FloatItemClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These flags let the screen show over the lock screen, wake the display and keep it on
		// while open.
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.setContentView(R.layout.settings_style);

		controlsCenterBack = (ImageView) findViewById(R.id.controls_center_back);
		controlsCenterBack.setOnClickListener(this);

		floatWindowToggle = (ToggleButton) findViewById(R.id.floating_window_display);
		floatWindowToggle.setOnClickListener(this);

		floatWindowSelect = (LinearLayout) findViewById(R.id.floating_window_select);

		// The toggle is set from AppSettings before the branch below, so the first layout matches
		// the stored float mode.
		floatWindowToggle.setChecked(AppSettings.isFloatMode(this));

		touchableArea = (LinearLayout) findViewById(R.id.touchable_area);
		touchableArea.setOnClickListener(this);

		touchableAreaText = (TextView) findViewById(R.id.touchable_area_text);
		touchableAreaImage = (ImageView) findViewById(R.id.touchable_area_image);

		// With float mode on, the image picker shows and the touchable-area row is unclickable and
		// greyed. With it off, the reverse holds.
		if (floatWindowToggle.isChecked()) {
			floatWindowSelect.setVisibility(View.VISIBLE);
			touchableArea.setClickable(false);
			touchableAreaText.setEnabled(false);
			touchableAreaImage
					.setImageResource(R.drawable.touchable_area_image_disable);
		} else {
			floatWindowSelect.setVisibility(View.GONE);
			touchableArea.setClickable(true);
			touchableAreaText.setEnabled(true);
			touchableAreaImage.setImageResource(R.drawable.touchable_area_image);
		}

		handler = new SettingsStyleHandler(this);

		// Screen width in pixels. Each tile gets a quarter of it, so 1080 px gives tiles 270 px
		// wide.
		displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		gridLayoutOther = (GridLayout) findViewById(R.id.grid_layout_other);
		for (int i = 0; i < floatImageIds.length; i++) {
			gridLayoutOther.addView(createFloatItemView(i));
		}

	}

	/**
	 * The tile is tagged with its Integer position so the click listener knows which image it
	 * holds and findViewWithTag can find it later. Its used marker shows only when the position
	 * equals the stored float image index.
	 */
	public View createFloatItemView(int position) {
		View view = View.inflate(this, R.layout.float_gridview_item, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(displayWidth / 4,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ImageView imageView = (ImageView) view.findViewById(R.id.float_image);
		imageView.setImageResource(floatImageIds[position]);
		ImageView imageUsed = (ImageView) view
				.findViewById(R.id.float_image_used);
		imageUsed.setVisibility((AppSettings.getFloatImageIndex(this) == position) ? View.VISIBLE
				: View.GONE);
		view.setTag(position);
		view.setOnClickListener(itemClickListener);
		return view;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void postMessage(int what) {
		// Dropping a pending message with the same code first leaves at most one queued.
		handler.removeMessages(what);
		handler.sendEmptyMessage(what);
	}

	@Override
	public void onClick(View view) {
		if (view == controlsCenterBack) {
			try {
				// Any exception from going back is ignored.
				onBackPressed();
			} catch (Exception e) {
			}
		} else if (view == floatWindowToggle) {
			// Only the touchable-area row is updated here. The picker's visibility does not change
			// in this method.
			postMessage(floatWindowMessage);

			if (floatWindowToggle.isChecked()) {
				touchableArea.setClickable(false);
				touchableAreaText.setEnabled(false);
				touchableAreaImage
						.setImageResource(R.drawable.touchable_area_image_disable);
			} else {
				touchableArea.setClickable(true);
				touchableAreaText.setEnabled(true);
				touchableAreaImage
						.setImageResource(R.drawable.touchable_area_image);
			}
		} else if (view == touchableArea) {
			startActivity(new Intent(this, TouchableAreaActivity.class));
		}
	}

	/**
	 * Looks up the tile by its Integer tag inside floatWindowSelect. If no tile matches, the
	 * chained call throws NullPointerException, which is caught and printed, so the screen does
	 * not crash.
	 */
	final void setItemUsedVisibility(int position, int visibility) {
		try {
			floatWindowSelect.findViewWithTag(position)
					.findViewById(R.id.float_image_used)
					.setVisibility(visibility);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
