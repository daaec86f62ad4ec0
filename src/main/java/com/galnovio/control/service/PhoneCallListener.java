/*
 * Collapses the control panel and hides the arrow or float handle for any non-idle call state,
 * such as ringing or off-hook. It shows the handle again when the state returns to idle.
 */
package com.galnovio.control.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class PhoneCallListener extends PhoneStateListener {
	
	final ControlService service;

	PhoneCallListener(ControlService service) {
		this.service = service;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			if (service.slidingPanel != null) {
				service.showArrowOrFloat(true);
			}
			break;
		default:
			if (ControlService.controlPanel != null) {
				ControlService.controlPanel.collapse(false);
				service.hideArrowOrFloat(true);
			}
			break;
		}
	}
}
