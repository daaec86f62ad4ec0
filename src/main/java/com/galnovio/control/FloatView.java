package com.galnovio.control;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.galnovio.control.app.AppSettings;
import com.galnovio.control.app.SettingsStyleActivity;

/**
 * The float bubble of float mode. A tap clicks it (ControlService opens the panel); a drag moves
 * its window and stores the place it is dropped at.
 */
public class FloatView extends TextView {

	private final int touchSlop;
	private boolean held;
	private boolean showMemory;
	private boolean dragging;
	private float downX, downY;
	private int startX, startY;

	public FloatView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		updateImage();
		setShowMemory(AppSettings.isCleanMemoryShown(context));
	}

	public void updateImage() {
		setBackgroundResource(SettingsStyleActivity.floatImageIds[AppSettings.getFloatImageIndex(getContext())]);
	}

	/**
	 * Shows the used share of memory on the bubble, e.g. "63%".
	 */
	public void setShowMemory(boolean show) {
		showMemory = show;
		String text = "";
		if (show) {
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			((ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
			if (info.totalMem > 0)
				text = (info.totalMem - info.availMem) * 100 / info.totalMem + "%";
		}
		setText(text);
	}

	/**
	 * hold keeps the bubble hidden through later show(false) calls, until show(true).
	 */
	public void hide(boolean hold) {
		if (hold)
			held = true;
		setVisibility(GONE);
	}

	public void show(boolean release) {
		if (release)
			held = false;
		if (held)
			return;
		setVisibility(VISIBLE);
		setShowMemory(showMemory);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			startX = params.x;
			startY = params.y;
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (event.getRawX() - downX);
			int dy = (int) (event.getRawY() - downY);
			if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)
				dragging = true;
			if (dragging) {
				params.x = startX + dx;
				params.y = startY + dy;
				((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, params);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				AppSettings.setFloatPositionX(getContext(), params.x);
				AppSettings.setFloatPositionY(getContext(), params.y);
			} else {
				performClick();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
