/*
 * Keeps the overlay windows alive as a sticky service and routes broadcasts, call state, shakes
 * and touches to them. onCreate builds the panel (kept in the static controlPanel so other classes
 * can reach it), the arrow and the float view, and adds them as windows. It then registers the
 * receiver, the call listener and the shake listener; onDestroy undoes all of this and clears
 * controlPanel. Whether the arrow or the float view shows is decided in showArrowOrFloat and
 * hideArrowOrFloat through the held and landscapeHidden flags. The touch area is recomputed from
 * settings on every configuration change.
 */
package com.galnovio.control.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.galnovio.control.ArrowView;
import com.galnovio.control.ControlPanel;
import com.galnovio.control.FloatView;
import com.galnovio.control.SlidingFrameLayout;
import com.galnovio.control.app.AppSettings;
import com.galnovio.control.app.R;
import com.galnovio.util.StockSettings;

/**
 * Holds the overlay windows: the panel, the arrow (touch area) or float view that opens it, and
 * the adjust view shown while the touch area is set. Its stopSelf calls mean "restart": onDestroy
 * starts DataService, which starts this service again.
 */
public class ControlService extends Service {

	/** Quote symbols of the real-time data types 6 to 14. */
	static final String[] INDEX_CODES = { "DJI", "IXIC", "GSPC", "N225", "TWII", "HSI", "FCHI", "FTSE", "GDAXI" };

	/**
	 * Every action the receiver listens for: custom ones first, then six system broadcasts.
	 * ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at once.
	 */
	static final String[] ACTIONS = { "com.galnovio.control.ACTION_UPDATE_REALTIME_DATA",
			"com.galnovio.control.ACTION_UPDATE_BACKGROUND_ALPHA", "com.galnovio.control.ACTION_ADJUST_AREA_START",
			"com.galnovio.control.ACTION_ADJUST_AREA_STOP", "com.galnovio.control.ACTION_TOUCH_AREA_CHANGED",
			"com.galnovio.control.ACTION_FLOAT_IMAGE_CHANGED", "com.galnovio.control.panle.LONG_CLICK",
			"com.galnovio.control.ACTION_RESTART", "com.galnovio.control.ARROW_SHOW",
			"com.galnovio.control.ARROW_HIDE", "com.galnovio.control.ARROR_OR_FLOAT_SHOW",
			"com.galnovio.control.ARROR_OR_FLOAT_HIDE", "com.galnovio.control.IOS_STYLE",
			"com.galnovio.control.BLUR_STYLE", "com.galnovio.control.ICON_STYLE",
			"com.galnovio.control.SHOW_MUSIC_PLAYER", "com.galnovio.control.SHOW_BOTTOM_LINE",
			"com.galnovio.control.SHOW_OPACITY_SEEKBAR", "com.galnovio.control.SHOW_VOLUMN_SEEKBAR",
			"com.galnovio.control.app.CLEAN_MEMORY", "com.galnovio.control.PANEL_SHOW",
			"com.galnovio.control.ACTION_UPDATE_SCREEN_BRIGHTNESS", "com.galnovio.control.PANEL_CLOSE",
			Intent.ACTION_LOCALE_CHANGED, Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON,
			Intent.ACTION_USER_PRESENT, Intent.ACTION_CLOSE_SYSTEM_DIALOGS, Intent.ACTION_BATTERY_CHANGED };

	/**
	 * Static so other classes can reach the panel. It is null before onCreate and after onDestroy,
	 * and the readers shown check for that.
	 */
	public static ControlPanel controlPanel;
	WindowManager windowManager;
	WindowManager.LayoutParams panelParams;
	View adjustView;
	WindowManager.LayoutParams adjustParams;
	WindowManager.LayoutParams arrowParams;
	SlidingFrameLayout slidingPanel;
	ArrowView arrowView;
	FloatView floatView;
	View shortcutView;
	ServiceHandler handler;
	KeyguardManager keyguardManager;
	boolean destroyed;
	/** Set by a hold from an outside cause (call, settings, landscape); only showArrowOrFloat(true) clears it. */
	boolean held;
	/**
	 * Records whether the current hide was caused by landscape, so that leaving landscape only
	 * shows again what landscape hid.
	 */
	boolean landscapeHidden;
	ServiceActionReceiver receiver;
	TelephonyManager telephonyManager;
	PhoneCallListener phoneCallListener;
	SensorManager sensorManager;
	ShakeListener shakeListener;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// Created before anything else, since QuoteFetcher threads post their results to it.
		handler = new ServiceHandler(this);

		// Inflated without a parent, because it is attached as a window of its own below.
		controlPanel = (ControlPanel) View.inflate(this, R.layout.sliding_control_panel, null);
		slidingPanel = (SlidingFrameLayout) controlPanel.findViewById(R.id.sliding_panel);
		slidingPanel.setPanelEventListener(new PanelEventHandler(this));
		// The touchable height is stored in dp, and multiplying by density gives pixels. For
		// example, 20 dp at density 2.0 is 40 px.
		slidingPanel.setPanelHeight((int) (AppSettings.getTouchableHeight(this) * getResources().getDisplayMetrics().density));
		controlPanel.reloadSettings();
		panelParams = newParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
				Gravity.TOP | Gravity.LEFT);
		// Replaces the flags set by newParams. Layout may go past the screen, touches outside the
		// panel reach other windows, and the panel never takes key focus.
		panelParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// Added hidden. Opening later makes it visible instead of adding the window again.
		controlPanel.setVisibility(View.GONE);
		windowManager.addView(controlPanel, panelParams);

		arrowView = new ArrowView(this);
		arrowView.setOnTouchListener(new ArrowTouchListener(this));
		floatView = new FloatView(this);
		floatView.setOnClickListener(new FloatClickListener(this));
		adjustView = View.inflate(this, R.layout.touch_area, null);
		// Must run before the arrow is added, because it is what creates arrowParams.
		updateTouchArea();
		windowManager.addView(arrowView, arrowParams);
		windowManager.addView(floatView, newFloatParams());
		// Both views are attached at this point, and only the one for the current mode is shown.
		// Passing true starts with no hold.
		showArrowOrFloat(true);

		receiver = new ServiceActionReceiver(this);
		IntentFilter filter = new IntentFilter();
		for (String action : ACTIONS)
			filter.addAction(action);
		registerReceiver(receiver, filter);

		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		phoneCallListener = new PhoneCallListener(this);
		// Call state changes reach PhoneCallListener from here until onDestroy stops them with
		// LISTEN_NONE.
		telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Always listening, so turning shake to open on takes effect at once.
		shakeListener = new ShakeListener(this);
		sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
		// Runs last, so a service started in landscape hides the view it has just shown.
		applyOrientation(getResources().getConfiguration());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sticky: if the process is killed, the system recreates the service with a null intent,
		// which this method never reads.
		return START_STICKY;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Screen width and height swap on rotation. So the area is recomputed first, then applied
		// to the attached arrow.
		updateTouchArea();
		updateTouchAreaLayout();
		applyOrientation(newConfig);
	}

	/**
	 * In landscape the arrow or float view is held hidden unless the landscape setting shows it.
	 */
	private void applyOrientation(Configuration config) {
		// hideArrowOrFloat(true) sets the hold. showArrowOrFloat(true) clears it, whatever caused
		// the hold.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE && !AppSettings.isLandscapeShown(this)) {
			landscapeHidden = true;
			hideArrowOrFloat(true);
		} else if (landscapeHidden) {
			landscapeHidden = false;
			showArrowOrFloat(true);
		}
	}

	@Override
	public void onDestroy() {
		// Set before any teardown begins.
		destroyed = true;
		unregisterReceiver(receiver);
		telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
		sensorManager.unregisterListener(shakeListener);
		// Pending handler work, such as posted quote values, is dropped so that none of it runs
		// against removed windows.
		handler.removeCallbacksAndMessages(null);
		removeWindow(controlPanel);
		removeWindow(arrowView);
		removeWindow(floatView);
		// removeWindow skips any view that has no parent, such as an adjust view that was never
		// shown.
		removeWindow(adjustView);
		// Cleared only after removal. From here on, RealtimeValuePoster and ShortcutHandler treat
		// the panel as gone.
		controlPanel = null;
		// Restarts only while the control center is on. With it off, this stop really ends the
		// service.
		if (AppSettings.isControlCenterEnabled(this))
			startService(new Intent(this, DataService.class));
		super.onDestroy();
	}

	/**
	 * WindowManager.removeView throws for a view that is not attached, hence the parent check.
	 */
	private void removeWindow(View view) {
		if (view != null && view.getParent() != null)
			windowManager.removeView(view);
	}

	private WindowManager.LayoutParams newParams(int width, int height, int gravity) {
		// From API 26, overlays must use TYPE_APPLICATION_OVERLAY; older systems use TYPE_PHONE.
		// Not focusable and not touch modal send keys and outside touches on to other windows.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
				Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				PixelFormat.TRANSLUCENT);
		params.gravity = gravity;
		return params;
	}

	/**
	 * A 48 dp bubble at the stored place; -1 (never dragged) puts it at the right edge, mid height.
	 */
	private WindowManager.LayoutParams newFloatParams() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// 48 dp in pixels, for example 144 px at density 3.0. On a 1080 px wide screen, the
		// default x is then 936, which keeps the bubble fully on screen.
		int size = (int) (48 * metrics.density);
		WindowManager.LayoutParams params = newParams(size, size, Gravity.TOP | Gravity.LEFT);
		params.x = AppSettings.getFloatPositionX(this);
		params.y = AppSettings.getFloatPositionY(this);
		// Each axis falls back on its own, so a stored x combined with a -1 y keeps the stored x.
		if (params.x == -1)
			params.x = metrics.widthPixels - size;
		if (params.y == -1)
			params.y = metrics.heightPixels / 2;
		return params;
	}

	/** Opening from the arrow, the float view or a shake: not assist mode. */
	void openPanel() {
		AppSettings.setAssistMode(this, false);
		// Made visible before the slide starts, because the window was added as GONE.
		controlPanel.setVisibility(View.VISIBLE);
		slidingPanel.setExpanded(true, true);
	}

	/**
	 * Works like openPanel, but reloads the settings first and leaves the stored assist mode
	 * unchanged.
	 */
	public void refreshPanel() {
		controlPanel.reloadSettings();
		controlPanel.setVisibility(View.VISIBLE);
		slidingPanel.setExpanded(true, true);
	}

	/**
	 * 0 shows nothing, 1 the data sent and received since boot, 6–14 an index and 15 the typed
	 * China stock; quotes come from the quote server on a background thread.
	 */
	void refreshData() {
		int type = AppSettings.getRealTimeDataType(this);
		if (type == 1) {
			// Totals since boot. TrafficStats gives -1 for each total where it is unsupported, so
			// the sum is clamped: -1 plus -1 shows zero.
			long bytes = Math.max(0, TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes());
			controlPanel.showRealtimeValue(Formatter.formatFileSize(this, bytes));
		} else if (type >= 6 && type <= 14) {
			// type - 6 indexes INDEX_CODES, so type 6 gives DJI and type 14 gives GDAXI.
			new QuoteFetcher(this, INDEX_CODES[type - 6]).start();
		} else if (type == 15) {
			// Each fetch runs on its own thread and posts back. Types 0 and 2 to 5 start nothing
			// here.
			new QuoteFetcher(this, StockSettings.getChinaStockValue(this)).start();
		}
	}

	/**
	 * Style 0–2: bottom left/center/right, 3–5: left top/center/bottom, 6–8: right top/center/bottom.
	 * The length is the touchable width in percent of that screen edge, the thickness the touchable
	 * height in dp. The adjust view gets the same place.
	 */
	void updateTouchArea() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int style = AppSettings.getTouchableStyle(this);
		// side 0 is the bottom edge, 1 the left and 2 the right; style % 3 picks the place along
		// that edge. For example, style 4 gives side 1 and along[1], which is the middle of the
		// left edge.
		int side = style / 3;
		int thickness = (int) (AppSettings.getTouchableHeight(this) * metrics.density);
		// Multiplies before dividing in integer math. For example, 1920 px at 30 percent gives 576
		// px.
		int length = (side == 0 ? metrics.widthPixels : metrics.heightPixels) * AppSettings.getTouchableWidth(this) / 100;
		int[] along = side == 0 ? new int[] { Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT }
				: new int[] { Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM };
		int edge = side == 0 ? Gravity.BOTTOM : side == 1 ? Gravity.LEFT : Gravity.RIGHT;
		int width = side == 0 ? length : thickness;
		int height = side == 0 ? thickness : length;
		// Fresh params objects are built on each call. The arrow only picks them up through
		// addView or updateTouchAreaLayout.
		arrowParams = newParams(width, height, edge | along[style % 3]);
		adjustParams = newParams(width, height, edge | along[style % 3]);
		// The adjust view only shows the area: touches pass through it.
		adjustParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
	}

	void updateTouchAreaLayout() {
		// updateViewLayout on a view that is not attached throws, hence the parent check.
		if (arrowView.getParent() != null)
			windowManager.updateViewLayout(arrowView, arrowParams);
	}

	/**
	 * release ends a hold; while held nothing shows. In float mode the float view shows, else the
	 * arrow.
	 */
	void showArrowOrFloat(boolean release) {
		// For example, during a call held is true. A showArrowOrFloat(false) after the panel
		// closes then returns at once, while showArrowOrFloat(true) clears the hold and shows the
		// view.
		if (release)
			held = false;
		if (held)
			return;
		if (AppSettings.isFloatMode(this)) {
			// Exactly one of the two is shown, and the other is hidden in the same call.
			arrowView.hide();
			floatView.show(release);
		} else {
			floatView.hide(false);
			arrowView.updateVisibility(false);
		}
	}

	/**
	 * hold marks an outside cause (a call, settings) that a show(false) after the panel closes must
	 * not undo.
	 */
	void hideArrowOrFloat(boolean hold) {
		if (hold)
			held = true;
		// Both views are hidden, whichever mode is set.
		arrowView.hide();
		floatView.hide(hold);
	}

	/** The panel window full screen, following the system brightness. */
	void prepareLayout() {
		// Only the params change here. Nothing in this method calls updateViewLayout, so the
		// caller must apply them.
		panelParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		panelParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		panelParams.height = WindowManager.LayoutParams.MATCH_PARENT;
	}

	/** The panel window back at its start place and size. */
	void resetPanel() {
		// Offsets are measured from the top-left corner under this gravity.
		panelParams.x = 0;
		panelParams.y = 0;
		panelParams.gravity = Gravity.TOP | Gravity.LEFT;
		panelParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		panelParams.height = WindowManager.LayoutParams.MATCH_PARENT;
	}

	String getSystemVersion() {
		// Release name, then the API level in brackets, then the model, for example 13 (33)
		// followed by the model name.
		return Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ") " + Build.MODEL;
	}
}
