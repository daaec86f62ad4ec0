/*
 * On a long press, makes the shared control panel visible and hides the service's arrow view;
 * other gestures keep the default handling.
 */
package com.galnovio.control.service;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class ServiceGestureListener extends GestureDetector.SimpleOnGestureListener
{
	final ControlService service;

	ServiceGestureListener(ControlService service) {
		this.service = service;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		ControlService.controlPanel.setVisibility(View.VISIBLE);
		service.arrowView.hide();
	}
}
