/*
 * Drives ControlService under Robolectric and checks the windows it manages. setUp builds and
 * creates a fresh service for every test. Each test then feeds it touches, sensor events,
 * broadcasts, call states or configuration changes, and checks the visibility and layout of the
 * arrow, float, adjust and panel windows and the settings written to AppSettings. Robolectric's
 * main looper is paused, so each input is followed by idle() to run the messages it posted before
 * asserting. The quote tests start a separate JVM serving a quotes file on a free local port and
 * poll the panel, because the fetch thread answers in real time.
 */
package com.galnovio.control.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.galnovio.control.app.AppSettings;
import com.galnovio.util.StockSettings;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ControlServiceTest {

	private Application app;
	/**
	 * Keeps the lifecycle handle so that tests and tearDown can call destroy(); service is the
	 * instance this controller created.
	 */
	private ServiceController<ControlService> controller;
	private ControlService service;
	/**
	 * Set only by the test that starts the quote server JVM, so tearDown can kill that process
	 * before it outlives the run.
	 */
	private Process quoteServer;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer has to be added before create(), because the shadow SensorManager has
		// no default sensor otherwise; the shake test later delivers its events to whatever
		// listener the service registered here.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		controller = Robolectric.buildService(ControlService.class).create();
		service = controller.get();
		// Runs the messages that create() posted, so every test starts from the settled window
		// state.
		idle();
	}

	@After
	public void tearDown() {
		// A test that destroys the service itself leaves destroyed set, and this check keeps the
		// controller from destroying the service a second time.
		if (!service.destroyed)
			controller.destroy();
		if (quoteServer != null)
			quoteServer.destroy();
	}

	private void idle() {
		// Advances the paused looper's clock by two seconds and runs every message due in that
		// time, including delayed ones such as the long-press timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private void send(String action) {
		app.sendBroadcast(new Intent(action));
		idle();
	}

	private void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, and x stays at 10, so the events of one gesture
		// differ only in action and y.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
	}

	private void tapArrow() {
		// A DOWN and UP at the same point with no move in between counts as a tap rather than a
		// drag.
		touch(service.arrowView, MotionEvent.ACTION_DOWN, 10);
		touch(service.arrowView, MotionEvent.ACTION_UP, 10);
		idle();
	}

	private static boolean showsText(View view, String text) {
		// Searches the view tree depth first for any TextView whose text contains the string, so
		// "90" would also match "190".
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (showsText(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	/** Waits for the fetch thread's answer to reach the panel. */
	private boolean panelShowsSoon(String text) throws InterruptedException {
		// Polls for up to 200 × 50 ms, about ten seconds.
		for (int i = 0; i < 200; i++) {
			// idle() runs only the messages due now without moving the clock; the real sleep below
			// gives the fetch thread time to post its answer.
			shadowOf(Looper.getMainLooper()).idle();
			if (showsText(ControlService.controlPanel, text))
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	private static int freePort() throws Exception {
		// Binding to port 0 lets the OS pick a free port, and the socket is closed before the
		// number is returned so that the port can be bound again.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void createAddsPanelAndArrowWindows() {
		// After create the panel and arrow windows are attached, with the panel hidden, the arrow
		// shown and the float hidden.
		assertNotNull(ControlService.controlPanel.getParent());
		assertNotNull(service.arrowView.getParent());
		assertEquals(View.GONE, ControlService.controlPanel.getVisibility());
		assertEquals(View.VISIBLE, service.arrowView.getVisibility());
		assertEquals(View.GONE, service.floatView.getVisibility());
	}

	@Test
	public void arrowTapOpensPanelOutOfAssistMode() {
		// Assist mode is turned on first so that the test can show that opening the panel turns it
		// off.
		AppSettings.setAssistMode(app, true);
		tapArrow();
		assertTrue(service.slidingPanel.isExpanded());
		assertEquals(View.VISIBLE, ControlService.controlPanel.getVisibility());
		assertFalse(AppSettings.isAssistMode(app));
		// ServiceHandler 200 ran: demo sent once, arrow hidden, panel window takes focus.
		assertFalse(AppSettings.isScrollDemoPending(app));
		assertEquals(View.GONE, service.arrowView.getVisibility());
		// The flag must be cleared so that the panel window can take input focus.
		assertEquals(0, service.panelParams.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

	@Test
	public void longPressOnArrowShowsPanel() {
		// No UP follows; idle()'s two seconds pass the long-press timeout, so holding the arrow
		// alone shows the panel.
		touch(service.arrowView, MotionEvent.ACTION_DOWN, 10);
		idle();
		assertEquals(View.VISIBLE, ControlService.controlPanel.getVisibility());
		assertEquals(View.GONE, service.arrowView.getVisibility());
	}

	@Test
	public void shakeOpensPanelOnlyWhileOn() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// A reading of 30 m/s² on x, about three times gravity.
		SensorEvent jolt = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				new float[] { 30, 0, 0 }).build();
		shadowOf(sensors).sendSensorEventToListeners(jolt);
		idle();
		// The same jolt is ignored while shake-to-open is off and opens the panel once it is on,
		// so the setting is read when each event arrives, not when the listener is registered.
		assertFalse(service.slidingPanel.isExpanded());
		AppSettings.setShakeToOpen(app, true);
		shadowOf(sensors).sendSensorEventToListeners(jolt);
		idle();
		assertTrue(service.slidingPanel.isExpanded());
	}

	@Test
	public void landscapeOffKeepsArrowAwayInLandscape() {
		AppSettings.setLandscapeShown(app, false);
		Configuration config = new Configuration(app.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The service is first told it is in landscape, so that the later showArrowOrFloat call
		// sees that orientation.
		service.onConfigurationChanged(config);
		service.showArrowOrFloat(false);
		assertEquals(View.GONE, service.arrowView.getVisibility());
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		service.onConfigurationChanged(config);
		// Turning back to portrait brings the arrow back without any other call.
		assertEquals(View.VISIBLE, service.arrowView.getVisibility());
	}

	@Test
	public void localeChangeRestartsTheService() {
		send(Intent.ACTION_LOCALE_CHANGED);
		// The check covers only the stopSelf part of the restart.
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void upwardDragOnArrowOpensPanel() {
		touch(service.arrowView, MotionEvent.ACTION_DOWN, 200);
		// The move goes from y 200 to y 100, a 100 px drag upward.
		touch(service.arrowView, MotionEvent.ACTION_MOVE, 100);
		idle();
		assertTrue(service.slidingPanel.isExpanded());
	}

	@Test
	public void panelCloseCollapsesAndBringsArrowBack() {
		tapArrow();
		// Sent after the panel is open, so that the test checks the closing path.
		send("com.galnovio.control.PANEL_CLOSE");
		assertFalse(service.slidingPanel.isExpanded());
		assertEquals(View.GONE, ControlService.controlPanel.getVisibility());
		assertEquals(View.VISIBLE, service.arrowView.getVisibility());
	}

	@Test
	public void ringingCallHoldsArrowHiddenUntilIdle() {
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow notifies the registered call-state listeners.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		idle();
		assertEquals(View.GONE, service.arrowView.getVisibility());
		// A panel closing meanwhile (ServiceHandler 202) must not undo the hold.
		service.showArrowOrFloat(false);
		assertEquals(View.GONE, service.arrowView.getVisibility());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle();
		assertEquals(View.VISIBLE, service.arrowView.getVisibility());
	}

	@Test
	public void floatModeSwapsArrowForFloatAndTapOpensPanel() {
		AppSettings.setFloatMode(app, true);
		// Float mode takes effect only when this broadcast arrives.
		send("com.galnovio.control.ARROR_OR_FLOAT_SHOW");
		assertEquals(View.GONE, service.arrowView.getVisibility());
		assertEquals(View.VISIBLE, service.floatView.getVisibility());
		assertNotNull(service.floatView.getParent());
		touch(service.floatView, MotionEvent.ACTION_DOWN, 10);
		touch(service.floatView, MotionEvent.ACTION_UP, 10);
		idle();
		assertTrue(service.slidingPanel.isExpanded());
	}

	@Test
	public void floatDragStoresItsPlace() {
		AppSettings.setFloatMode(app, true);
		send("com.galnovio.control.ARROR_OR_FLOAT_SHOW");
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.floatView.getLayoutParams();
		int x = params.x, y = params.y;
		touch(service.floatView, MotionEvent.ACTION_DOWN, 10);
		// The gesture drags 100 px down with x unchanged, so only the stored Y should move, by
		// exactly 100.
		touch(service.floatView, MotionEvent.ACTION_MOVE, 110);
		touch(service.floatView, MotionEvent.ACTION_UP, 110);
		idle();
		assertEquals(x, AppSettings.getFloatPositionX(app));
		assertEquals(y + 100, AppSettings.getFloatPositionY(app));
		// A drag stores the float's place but does not count as a tap.
		assertFalse(service.slidingPanel.isExpanded());
	}

	@Test
	public void touchAreaChangeResizesArrowWindow() {
		AppSettings.setTouchableStyle(app, 5);
		AppSettings.setTouchableWidth(app, 50);
		AppSettings.setTouchableHeight(app, 20);
		send("com.galnovio.control.ACTION_TOUCH_AREA_CHANGED");
		DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.arrowView.getLayoutParams();
		assertEquals(Gravity.LEFT | Gravity.BOTTOM, params.gravity);
		// The width is 20 dp in pixels, which is 40 at density 2.0; the test expects the window to
		// sit bottom-left and be half the screen tall with these stored values.
		assertEquals((int) (20 * metrics.density), params.width);
		assertEquals(metrics.heightPixels / 2, params.height);
		// The adjust window must take the same width as the arrow window.
		assertEquals(params.width, service.adjustParams.width);
	}

	@Test
	public void adjustAreaStartShowsAdjustViewAndDestroyRemovesWindows() {
		send("com.galnovio.control.ACTION_ADJUST_AREA_START");
		assertNotNull(service.adjustView.getParent());
		// The arrow hides while the adjust view is shown.
		assertEquals(View.GONE, service.arrowView.getVisibility());
		controller.destroy();
		assertNull(service.adjustView.getParent());
		assertNull(service.arrowView.getParent());
		// Destroy detaches every window and clears the static panel reference.
		assertNull(ControlService.controlPanel);
	}

	@Test
	public void batteryBroadcastReachesPanel() {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra("level", 45);
		// A scale of 50 makes the expected text 90 (45 / 50 = 90%) differ from the raw level of
		// 45, so the check passes only if the ratio is taken.
		battery.putExtra("scale", 50);
		app.sendBroadcast(battery);
		idle();
		assertTrue(showsText(ControlService.controlPanel, "90"));
	}

	@Test
	public void destroyWithControlCenterOnRestartsThroughDataService() throws Exception {
		AppSettings.setControlCenterEnabled(app, true);
		controller.destroy();
		// getNextStartedService takes the oldest recorded startService intent off the queue.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DataService.class.getName(), started.getComponent().getClassName());
		// Runs DataService with the intent it was started with, using flags 0 and startId 1.
		Robolectric.buildService(DataService.class, started).create().startCommand(0, 1);
		Intent restart = null;
		// Waits up to 60 × 50 ms, sleeping and idling the main looper each time, so the restart is
		// seen whether it comes from another thread or from a posted message.
		for (int i = 0; i < 60 && restart == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			restart = shadowOf(app).getNextStartedService();
		}
		assertEquals(ControlService.class.getName(), restart.getComponent().getClassName());
	}

	@Test
	public void destroyWithControlCenterOffStartsNothing() {
		AppSettings.setControlCenterEnabled(app, false);
		controller.destroy();
		// Nothing was queued, so no service was started.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void refreshDataShowsQuoteFromQuoteServer() throws Exception {
		File quotes = File.createTempFile("quotes", ".txt");
		quotes.deleteOnExit();
		try (FileWriter writer = new FileWriter(quotes)) {
			// One quote per line as "CODE VALUE".
			writer.write("HSI 16589.44\n600000 7.32\n");
		}
		int port = freePort();
		// Runs the single source file with the java launcher; the relative path means the tests
		// must run from the directory that holds stubs.
		quoteServer = new ProcessBuilder("java", new File("stubs/quote/QuoteServer.java").getAbsolutePath(),
				quotes.getAbsolutePath(), String.valueOf(port)).redirectErrorStream(true).start();
		// Retries for up to 300 × 100 ms while the child JVM compiles and binds; the first
		// successful connect ends the loop.
		for (int i = 0; i < 300; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		StockSettings.setQuoteServer(app, "http://127.0.0.1:" + port);
		AppSettings.setRealTimeDataType(app, 11);
		// Each refreshData starts a fetch for the current data type and code, and the poll waits
		// for its result on the panel.
		service.refreshData();
		assertTrue(panelShowsSoon("16589.44"));
		AppSettings.setRealTimeDataType(app, 15);
		StockSettings.setChinaStockValue(app, "600000");
		service.refreshData();
		assertTrue(panelShowsSoon("7.32"));
		// A code the server doesn't know answers 404.
		StockSettings.setChinaStockValue(app, "999999");
		service.refreshData();
		// The server's 404 for this code shows as the unavailable text.
		assertTrue(panelShowsSoon(app.getString(com.galnovio.control.app.R.string.quote_unavailable)));
	}

	@Test
	public void refreshDataWithoutServerShowsUnavailable() throws Exception {
		// A freshly freed port has nothing listening, so the fetch fails to connect and the panel
		// is expected to show the unavailable text.
		StockSettings.setQuoteServer(app, "http://127.0.0.1:" + freePort());
		AppSettings.setRealTimeDataType(app, 6);
		service.refreshData();
		assertTrue(panelShowsSoon(app.getString(com.galnovio.control.app.R.string.quote_unavailable)));
	}
}
