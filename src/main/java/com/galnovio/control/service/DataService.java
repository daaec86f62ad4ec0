/*
 * A one-shot helper service. It is its own Runnable, so the posted delay can stop it.
 */
package com.galnovio.control.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * Started by ControlService.onDestroy while the control center is on: starts ControlService again
 * a second later, then stops itself.
 */
public class DataService extends Service implements Runnable {

	static final long DELAY = 1000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new DelayedServiceStarter(this, DELAY).execute();
		// Stays until the starter is done, so the process is not dropped before the restart.
		new Handler().postDelayed(this, 2 * DELAY);
		// Not sticky: if the process dies, the system does not recreate this service to retry the
		// restart.
		return START_NOT_STICKY;
	}

	@Override
	public void run() {
		// Runs two seconds after the start command, twice the starter's delay.
		stopSelf();
	}
}
