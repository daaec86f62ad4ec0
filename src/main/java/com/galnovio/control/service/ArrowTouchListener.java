/*
 * Every event goes both to the gesture detector and to this class's own down/move/up tracking.
 * downX, downY and opened carry state from one event of a touch to the next.
 */
package com.galnovio.control.service;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touches on the arrow: the gesture detector handles the long press; a tap or an upward drag
 * opens the panel, once per touch.
 */
class ArrowTouchListener implements View.OnTouchListener {

	final ControlService service;
	final GestureDetector gestureDetector;
	/**
	 * Movement within touchSlop pixels on an axis still counts as a tap.
	 */
	final int touchSlop;
	float downX, downY;
	boolean opened;

	ArrowTouchListener(ControlService service) {
		this.service = service;
		gestureDetector = new GestureDetector(service, new ServiceGestureListener(service));
		touchSlop = ViewConfiguration.get(service).getScaledTouchSlop();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			// Reset at each down, so a single touch opens the panel at most once.
			opened = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only upward motion counts: downY minus the current Y is positive while the finger
			// rises. For example, with a slop of 16 px, a rise of 20 px opens the panel, and a
			// drop of any size never does.
			if (!opened && downY - event.getRawY() > touchSlop) {
				opened = true;
				service.openPanel();
			}
			break;
		case MotionEvent.ACTION_UP:
			// A tap is an up within the slop of the down point on both axes, with no open already
			// done by a drag.
			if (!opened && Math.abs(event.getRawX() - downX) <= touchSlop
					&& Math.abs(event.getRawY() - downY) <= touchSlop)
				service.openPanel();
			break;
		}
		// Always consumed, so the arrow keeps receiving the rest of the touch.
		return true;
	}
}
