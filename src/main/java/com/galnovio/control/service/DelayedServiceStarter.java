/*
 * Background task that sleeps for the given delay and then starts ControlService from the given
 * DataService. If the sleep is interrupted, the start is skipped, and the result is always null.
 */
package com.galnovio.control.service;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

final class DelayedServiceStarter extends AsyncTask<String, Void, Uri> {
	
	private long delayMillis;
	final DataService service;

	public DelayedServiceStarter(DataService service, long delayMillis) {
		this.service = service;
		this.delayMillis = delayMillis;
	}

	@Override
	protected Uri doInBackground(String... params) {
		try {
			Thread.sleep(delayMillis);
			service.startService(new Intent(service, ControlService.class));
		} catch (InterruptedException e) {
		}
		return null;
	}
}
