/*
 * A tap on the float bubble opens the panel through the service, which also stores assist mode as
 * off.
 */
package com.galnovio.control.service;

import android.view.View;

class FloatClickListener implements View.OnClickListener {

	final ControlService service;

	FloatClickListener(ControlService service) {
		this.service = service;
	}

	@Override
	public void onClick(View view) {
		service.openPanel();
	}
}
