/*
 * When run, pushes the service's current panel layout parameters to the control panel window and
 * swallows any exception the window manager throws.
 */
package com.galnovio.control.service;

class DelayedLayoutUpdater implements Runnable
{
	final ServiceActionReceiver receiver;

	DelayedLayoutUpdater(ServiceActionReceiver receiver) {
		this.receiver = receiver;
	}
	
	@Override
	public void run() {
		try {
			receiver.service.windowManager.updateViewLayout(ControlService.controlPanel, receiver.service.panelParams);
		} catch (Exception e) {
		}
	}
}
