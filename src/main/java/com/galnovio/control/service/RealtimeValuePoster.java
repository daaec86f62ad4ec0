/*
 * A runnable posted to the main thread that carries one text from a QuoteFetcher thread to the
 * panel.
 */
package com.galnovio.control.service;

/**
 * Shows a fetched real-time value on the panel, if the panel still exists.
 */
class RealtimeValuePoster implements Runnable {

	final String text;

	RealtimeValuePoster(String text) {
		this.text = text;
	}

	@Override
	public void run() {
		// controlPanel is null after onDestroy, so an answer that arrives late is dropped.
		if (ControlService.controlPanel != null)
			ControlService.controlPanel.showRealtimeValue(text);
	}
}
