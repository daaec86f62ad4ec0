/*
 * Root view of the panel window, built from an inflated layout. onFinishInflate finds the child
 * views and wires the clicks and bars. reloadSettings fills the rows from AppSettings, and
 * onSlideStarted rebuilds toggles and apps and resyncs the bars at each opening. Toggle cells are
 * tagged with their Integer index and app cells with their package name, and onClick uses the tag
 * type to tell them apart. Toggle state is read back from the system each time, except the torch,
 * which is held in torchOn.
 */
package com.galnovio.control;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnovio.activity.LocaleHelper;
import com.galnovio.activity.ThemeManager;
import com.galnovio.control.app.AppSettings;
import com.galnovio.control.app.R;
import com.galnovio.control.app.RealTimeDataActivity;
import com.galnovio.util.StockSettings;

/**
 * The panel window's root. Its rows: toggles, real-time data and battery, clean memory, music
 * keys, brightness and volume bars, and the apps the user chose. A touch above the content or
 * the back key closes it.
 */
public class ControlPanel extends FrameLayout implements View.OnClickListener,
		View.OnLongClickListener, SeekBar.OnSeekBarChangeListener {

	public static boolean centerAppInstalled, centerNewAppInstalled;
	public static boolean stopExternalService = true;

	/**
	 * Toggle indexes, in the order of toggleLabels and toggleIcons.
	 */
	static final int WIFI = 0, BLUETOOTH = 1, ROTATE = 2, AUTO_BRIGHTNESS = 3, MUTE = 4,
			VIBRATE = 5, TORCH = 6, LOCK_SCREEN = 7;

	/** Index = toggle index, as AppSettings.isToggleShown takes it. */
	public static final int[] toggleLabels = { R.string.cp_label_wifi, R.string.cp_label_bt,
			R.string.cp_label_rotate, R.string.cp_label_autolight, R.string.cp_label_mute,
			R.string.cp_label_vibrate, R.string.cp_label_torch, R.string.cp_label_lockscreen };
	/**
	 * Parallel to toggleLabels: the same index gives a toggle's icon.
	 */
	public static final int[] toggleIcons = { R.drawable.cp_toggle_wifi, R.drawable.cp_toggle_bt,
			R.drawable.cp_toggle_rotate, R.drawable.cp_toggle_autolight, R.drawable.cp_toggle_mute,
			R.drawable.cp_toggle_vibrate, R.drawable.cp_toggle_torch, R.drawable.cp_toggle_lockscreen };

	SlidingFrameLayout slidingPanel;
	View panelBackground;
	HorizontalScrollView scrollFirstLine;
	LinearLayout firstLineLayout;
	/**
	 * Indexed by toggle; the slot stays null where the toggle is hidden, and refreshState skips
	 * those.
	 */
	final View[] toggleViews = new View[toggleLabels.length];
	TextView realTimeShow, batteryText, clearText, usedMemoryText;
	/**
	 * Kept so that showRealtimeValue can append a value after the title.
	 */
	String realTimeTitle = "";
	View cleanMemoryLayout, musicLayout, opacityLayout, volumeLayout, bottomLineLayout;
	LinearLayout bottomLine;
	SeekBar opacitySeekBar, volumeSeekBar;
	AudioManager audioManager;
	/**
	 * Registered only while the view is attached; scrollDemo also posts it as a delayed task,
	 * which onScreenOff removes.
	 */
	final ScrollDemoReceiver scrollDemoReceiver = new ScrollDemoReceiver(this);
	/**
	 * colorIconStyle starts true, so icons stay in colour until setIconStyle says otherwise;
	 * showing gates scrollDemo; torchOn records only torch changes made through switchToggle.
	 */
	boolean iosStyle, blurStyle, colorIconStyle = true, showing, torchOn;
	/**
	 * Multiplier from 0 to 1 on the stored alpha, kept so applyBackground can apply it again to a
	 * new background.
	 */
	float alphaFactor = 1;

	public ControlPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		slidingPanel = (SlidingFrameLayout) findViewById(R.id.sliding_panel);
		panelBackground = findViewById(R.id.panel_background);
		scrollFirstLine = (HorizontalScrollView) findViewById(R.id.scroll_first_line);
		firstLineLayout = (LinearLayout) findViewById(R.id.first_line_layout);
		realTimeShow = (TextView) findViewById(R.id.real_time_show);
		batteryText = (TextView) findViewById(R.id.battery_text);
		cleanMemoryLayout = findViewById(R.id.clean_memory_layout);
		clearText = (TextView) findViewById(R.id.cp_clear_text);
		usedMemoryText = (TextView) findViewById(R.id.used_memory_percentage);
		musicLayout = findViewById(R.id.cc_music_layout);
		opacityLayout = findViewById(R.id.set_opacity_layout);
		volumeLayout = findViewById(R.id.set_volumn_layout);
		opacitySeekBar = (SeekBar) findViewById(R.id.opacity_seekbar);
		volumeSeekBar = (SeekBar) findViewById(R.id.volumn_seekbar);
		bottomLineLayout = findViewById(R.id.scroll_bottom_line_layout);
		bottomLine = (LinearLayout) findViewById(R.id.scroll_bottom_line);

		// The handle and the fixed controls are wired once here; toggle and app cells get this as
		// their listener when loadToggles and loadApps build them.
		findViewById(R.id.insideHandle).setOnLongClickListener(this);
		realTimeShow.setOnClickListener(this);
		cleanMemoryLayout.setOnClickListener(this);
		findViewById(R.id.cc_music_rewind).setOnClickListener(this);
		findViewById(R.id.cc_music_play).setOnClickListener(this);
		findViewById(R.id.cc_music_forward).setOnClickListener(this);
		opacitySeekBar.setOnSeekBarChangeListener(this);
		volumeSeekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The receiver hears SCROLL_DEMO only while the view is attached; onDetachedFromWindow
		// undoes this.
		getContext().registerReceiver(scrollDemoReceiver,
				new IntentFilter("com.galnovio.control.SCROLL_DEMO"));
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregistering a receiver that is not registered throws, so registration follows attach
		// and detach exactly.
		getContext().unregisterReceiver(scrollDemoReceiver);
		super.onDetachedFromWindow();
	}

	/** The rows stay empty until this first runs. */
	public void reloadSettings() {
		Context context = getContext();
		// Assigned directly before setBlurStyle, whose applyBackground picks the colour and corner
		// radius from iosStyle.
		iosStyle = AppSettings.isIosStyle(context);
		setBlurStyle(AppSettings.isBlurStyle(context));
		setShowMusicPlayer(AppSettings.isMusicPlayerShown(context));
		setShowBottomLine(AppSettings.isBottomLineShown(context));
		setShowOpacity(AppSettings.isOpacitySeekBarShown(context));
		setShowVolumn(AppSettings.isVolumeSeekBarShown(context));
		cleanMemoryLayout.setVisibility(AppSettings.isCleanMemoryShown(context) ? VISIBLE : GONE);
		// loadApps must run before setIconStyle, which walks the app cells that loadApps builds.
		loadToggles();
		loadApps();
		setIconStyle(AppSettings.isIconStyle(context));
		updateRealtimeData();
		syncBars();
	}

	public void collapse(boolean close) {
		// A call while collapsed does nothing.
		if (slidingPanel.isExpanded())
			slidingPanel.collapse(close);
	}

	/** The toggles were redrawn as the panel slid in (onSlideStarted). */
	public void onPanelShown() {
		showing = true;
		// Each opening replaces any result that cleanMemory left in this text.
		clearText.setText(R.string.cp_label_clear);
	}

	public void setPanelShowing(boolean showing) {
		this.showing = showing;
	}

	public void onScreenOff() {
		showing = false;
		// Cancels a scroll demo step that scrollDemo posted.
		scrollFirstLine.removeCallbacks(scrollDemoReceiver);
	}

	/** The panel is in view while it moves. */
	public void onSliding() {
		if (getVisibility() != VISIBLE)
			setVisibility(VISIBLE);
	}

	/**
	 * Once per opening: the toggles and apps chosen on the settings screens since, and the bars.
	 */
	public void onSlideStarted() {
		syncBars();
		loadToggles();
		loadApps();
		// Re-applies the current icon style to the app cells that loadApps just rebuilt.
		setIconStyle(colorIconStyle);
	}

	void scrollDemo() {
		// Nothing scrolls unless the panel is showing; onScreenOff clears the flag.
		if (!showing)
			return;
		// Scrolling by the row's full width brings the far end of the toggle row into view.
		scrollFirstLine.smoothScrollTo(firstLineLayout.getWidth(), 0);
		// The receiver runs as a task one second later; onScreenOff cancels it.
		scrollFirstLine.postDelayed(scrollDemoReceiver, 1000);
	}

	/**
	 * f (0..1) times the alpha stored for the style.
	 */
	public void setBackgroundAlpha(float f) {
		alphaFactor = f;
		updateBackgroundAlpha(iosStyle);
	}

	public void updateBackgroundAlpha(boolean iosStyle) {
		int progress = SlidingFrameLayout.getAlphaProgress(getContext(), iosStyle);
		// The stored value is a percentage: a factor of 0.5 with 80 stored gives 0.5 × 80 × 255 /
		// 100 = 102 out of 255.
		panelBackground.getBackground().setAlpha((int) (alphaFactor * progress * 255 / 100));
	}

	public void setIosStyle(boolean iosStyle) {
		this.iosStyle = iosStyle;
		applyBackground();
	}

	public void setBlurStyle(boolean blurStyle) {
		this.blurStyle = blurStyle;
		applyBackground();
	}

	/**
	 * The blurred wallpaper, or the style's colour, with rounded corners in the iOS style. Without a
	 * wallpaper blur is turned off and the settings screen is told with BLUR_CLOSE.
	 */
	private void applyBackground() {
		ThemeManager theme = ThemeManager.getInstance(getContext());
		Drawable background = null;
		if (blurStyle) {
			background = theme.getBlurredWallpaper();
			if (background == null) {
				// Blur is cleared in the field and in the stored setting, so later calls take the
				// colour path until blur is chosen again.
				blurStyle = false;
				AppSettings.setBlurStyle(getContext(), false);
				getContext().sendBroadcast(new Intent("com.galnovio.control.BLUR_CLOSE"));
			}
		}
		if (background == null) {
			GradientDrawable shape = new GradientDrawable();
			shape.setColor(theme.getPanelColor(iosStyle));
			// 16 dp in pixels: density 3 gives 48 px, while the normal style has square corners.
			shape.setCornerRadius(iosStyle ? 16 * getResources().getDisplayMetrics().density : 0);
			background = shape;
		}
		// mutate keeps the alpha set next from spreading to other drawables that share this one's
		// constant state.
		panelBackground.setBackground(background.mutate());
		// A new background carries no alpha from the old one, so the current factor is applied
		// again.
		setBackgroundAlpha(alphaFactor);
	}

	/**
	 * false shows the app icons in grey.
	 */
	public void setIconStyle(boolean colorIconStyle) {
		this.colorIconStyle = colorIconStyle;
		// Saturation 0 makes the matrix map every colour to a grey.
		ColorMatrix grey = new ColorMatrix();
		grey.setSaturation(0);
		for (int i = 0; i < bottomLine.getChildCount(); i++) {
			// Each child is an app cell from loadApps; clearing the filter restores the icon's own
			// colours.
			ImageView icon = (ImageView) bottomLine.getChildAt(i).findViewById(R.id.cp_app_icon);
			if (colorIconStyle)
				icon.clearColorFilter();
			else
				icon.setColorFilter(new ColorMatrixColorFilter(grey));
		}
	}

	/**
	 * Redraws the app icons, then lets the settings screen drop its progress dialog.
	 */
	public void refreshIcons() {
		loadApps();
		setIconStyle(colorIconStyle);
		getContext().sendBroadcast(new Intent("com.galnovio.control.DIALOG_DISMISS"));
	}

	public void setShowMusicPlayer(boolean show) {
		musicLayout.setVisibility(show ? VISIBLE : GONE);
	}

	public void setShowBottomLine(boolean show) {
		bottomLineLayout.setVisibility(show ? VISIBLE : GONE);
	}

	public void setShowOpacity(boolean show) {
		opacityLayout.setVisibility(show ? VISIBLE : GONE);
	}

	public void setShowVolumn(boolean show) {
		volumeLayout.setVisibility(show ? VISIBLE : GONE);
	}

	/**
	 * Kills the background processes of every running package except this app and the white
	 * list, then shows how much memory that freed and how much is in use.
	 */
	public void cleanMemory() {
		Context context = getContext();
		// Re-reads the setting, so the row follows it whenever cleaning runs.
		cleanMemoryLayout.setVisibility(AppSettings.isCleanMemoryShown(context) ? VISIBLE : GONE);
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Sets the preferences that isInWhiteList reads below.
		AppListManager.init(context);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		long before = info.availMem;
		int killed = 0;
		for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
			// A process can carry several packages; each one that is neither this app nor
			// white-listed is asked to be killed, and killed counts those requests.
			for (String packageName : process.pkgList) {
				if (!packageName.equals(context.getPackageName())
						&& !AppListManager.isInWhiteList(packageName)) {
					am.killBackgroundProcesses(packageName);
					killed++;
				}
			}
		}
		am.getMemoryInfo(info);
		// Available memory after minus before; it can be zero or negative, and the text below
		// reports that case separately.
		long freed = info.availMem - before;
		// Three outcomes: no package was asked to be killed, packages were killed but nothing was
		// gained, or the freed size formatted for display.
		if (killed == 0)
			clearText.setText(R.string.memory_already_clean);
		else if (freed <= 0)
			clearText.setText(R.string.no_freeable_memory);
		else
			clearText.setText(context.getString(R.string.clean_memory_result,
					Formatter.formatFileSize(context, freed)));
		// Used share in whole percent: 4000 MB total with 1000 MB available gives 3000 × 100 /
		// 4000 = 75%; max keeps a zero total from dividing by zero.
		usedMemoryText.setText((info.totalMem - info.availMem) * 100 / Math.max(1, info.totalMem) + "%");
	}

	public void setBatteryLevel(int percent) {
		batteryText.setText(percent + "%");
	}

	/**
	 * Shows the chosen real-time row's icon and title; type 15 is the typed China stock code.
	 */
	public void updateRealtimeData() {
		Context context = getContext();
		int type = AppSettings.getRealTimeDataType(context);
		// Rows are read as label string id, type and icon; the last row whose type matches wins,
		// and the first row is used when none matches.
		int[] item = RealTimeDataActivity.allItems[0];
		for (int[] row : RealTimeDataActivity.allItems) {
			if (row[1] == type)
				item = row;
		}
		realTimeTitle = type == 15 ? StockSettings.getChinaStockValue(context) : context.getString(item[0]);
		realTimeShow.setCompoundDrawablesWithIntrinsicBounds(type == 15 ? R.drawable.realtime_stock : item[2], 0, 0, 0);
		realTimeShow.setText(realTimeTitle);
	}

	public void showRealtimeValue(String text) {
		realTimeShow.setText(realTimeTitle + " " + text);
	}

	/**
	 * Marks each shown toggle on or off from the system's state; -1 does them all.
	 */
	public void refreshState(int index) {
		for (int i = 0; i < toggleViews.length; i++) {
			if (toggleViews[i] != null && (index == -1 || index == i))
				toggleViews[i].findViewById(R.id.control_first_item_bg).setBackgroundResource(
						isToggleOn(i) ? R.drawable.cp_toggle_on : R.drawable.cp_toggle_off);
		}
	}

	private void loadToggles() {
		firstLineLayout.removeAllViews();
		for (int i = 0; i < toggleLabels.length; i++) {
			// Cleared first, so a toggle hidden since the last load leaves no stale view for
			// refreshState.
			toggleViews[i] = null;
			if (!AppSettings.isToggleShown(getContext(), i))
				continue;
			View cell = View.inflate(getContext(), R.layout.control_first_item, null);
			((ImageView) cell.findViewById(R.id.control_first_item_image)).setImageResource(toggleIcons[i]);
			((TextView) cell.findViewById(R.id.toggle_name)).setText(
					LocaleHelper.getInstance(getContext()).getLabel(toggleLabels[i]));
			// The Integer tag is the toggle index that onClick passes to switchToggle.
			cell.setTag(i);
			cell.setOnClickListener(this);
			firstLineLayout.addView(cell);
			toggleViews[i] = cell;
		}
		refreshState(-1);
	}

	private void loadApps() {
		Context context = getContext();
		PackageManager pm = context.getPackageManager();
		bottomLine.removeAllViews();
		// Cells follow the order of the stored string.
		for (String packageName : AppSettings.getShownApps(context).split(",")) {
			try {
				// getAppLabel throws for a package that is not installed; the empty catch skips
				// that entry, so such apps drop out of the row while the stored list is left as it
				// is.
				String label = LocaleHelper.getInstance(context).getAppLabel(packageName);
				View item = View.inflate(context, R.layout.control_bottom_item, null);
				((ImageView) item.findViewById(R.id.cp_app_icon)).setImageDrawable(pm.getApplicationIcon(packageName));
				((TextView) item.findViewById(R.id.app_label)).setText(label);
				// The String tag is the package that onClick launches.
				item.setTag(packageName);
				item.setOnClickListener(this);
				bottomLine.addView(item);
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
	}

	/** Sets the bars to the system's brightness and music volume. */
	private void syncBars() {
		// Without a stored brightness the bar shows 128.
		opacitySeekBar.setProgress(Settings.System.getInt(getContext().getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 128));
		// The max is set before the progress because a seek bar clamps progress to its current
		// max.
		volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	private boolean isToggleOn(int index) {
		Context context = getContext();
		ContentResolver resolver = context.getContentResolver();
		switch (index) {
		case WIFI:
			return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
		case BLUETOOTH:
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			return adapter != null && adapter.isEnabled();
		case ROTATE:
			return Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
		case AUTO_BRIGHTNESS:
			return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0)
					== Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		case MUTE:
			return audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
		case VIBRATE:
			return audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
		case TORCH:
			// Read from torchOn, so a torch switched outside the panel is not reflected.
			return torchOn;
		default:
			// Lock screen has no state and is always drawn as off.
			return false;
		}
	}

	private void switchToggle(int index) {
		Context context = getContext();
		ContentResolver resolver = context.getContentResolver();
		// Every case writes the opposite of the state read here.
		boolean on = isToggleOn(index);
		switch (index) {
		case WIFI:
			((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(!on);
			break;
		case BLUETOOTH:
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null) {
				if (on)
					adapter.disable();
				else
					adapter.enable();
			}
			break;
		case ROTATE:
			Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, on ? 0 : 1);
			break;
		case AUTO_BRIGHTNESS:
			Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, on
					? Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
					: Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			break;
		case MUTE:
			// Mute and vibrate both set the ringer mode, so turning one on turns the other off,
			// and turning either off returns to normal.
			audioManager.setRingerMode(on ? AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_SILENT);
			break;
		case VIBRATE:
			audioManager.setRingerMode(on ? AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_VIBRATE);
			break;
		case TORCH:
			try {
				CameraManager camera = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
				// Uses the first camera's torch; torchOn changes only when the call did not throw,
				// and any failure is dropped.
				camera.setTorchMode(camera.getCameraIdList()[0], !on);
				torchOn = !on;
			} catch (Exception e) {
			}
			break;
		case LOCK_SCREEN:
			lockScreen();
			break;
		}
	}

	/**
	 * Locks at once when this app is a device admin; otherwise asks the user to make it one.
	 */
	private void lockScreen() {
		Context context = getContext();
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(context, AdminReceiver.class);
		// With admin rights the panel collapses before locking.
		if (dpm.isAdminActive(admin)) {
			collapse(false);
			dpm.lockNow();
		} else {
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
			intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
					context.getString(R.string.str_add_admin_explanation));
			// NEW_TASK lets the request start from a context that need not be an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			collapse(true);
		}
	}

	private void sendMediaKey(int keyCode) {
		// A full press, down then up, sent through the audio manager's media key handling.
		audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Override
	public void onClick(View v) {
		Context context = getContext();
		if (v.getTag() instanceof Integer) {
			switchToggle((Integer) v.getTag());
			// Mute and vibrate share the ringer mode, so every toggle is redrawn.
			refreshState(-1);
		} else if (v.getTag() instanceof String) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage((String) v.getTag());
			// Packages without a launcher activity give no intent; the panel closes either way.
			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			collapse(true);
		} else if (v == realTimeShow) {
			Intent intent = new Intent(context, RealTimeDataActivity.class);
			intent.putExtra("flag_panel_show", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			collapse(true);
		} else if (v == cleanMemoryLayout) {
			cleanMemory();
		} else if (v.getId() == R.id.cc_music_rewind) {
			sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		} else if (v.getId() == R.id.cc_music_play) {
			sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		} else if (v.getId() == R.id.cc_music_forward) {
			sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
		}
	}

	/** A long press on the handle switches to the float view. */
	@Override
	public boolean onLongClick(View v) {
		getContext().sendBroadcast(new Intent("com.galnovio.control.panle.LONG_CLICK"));
		collapse(true);
		// Returning true consumes the press, so no click follows the long press.
		return true;
	}

	/**
	 * Only the user's moves write: the brightness bar sets manual brightness, the volume bar the
	 * music stream.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser filters out the setProgress calls from syncBars, so syncing never writes
		// settings back.
		if (!fromUser)
			return;
		if (seekBar == opacitySeekBar) {
			ContentResolver resolver = getContext().getContentResolver();
			// Manual mode is written first, so the level written next is the one in use.
			Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, progress);
			// Redraws the auto-brightness toggle, which is now off.
			refreshState(AUTO_BRIGHTNESS);
			getContext().sendBroadcast(new Intent("com.galnovio.control.ACTION_UPDATE_SCREEN_BRIGHTNESS"));
		} else {
			// Flags 0: no volume UI and no sound.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Writes follow onProgressChanged.
	}

	/** Shows the value the system took. */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		syncBars();
	}

	/** A touch above the panel's content closes it. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only a down event counts, measured against the content's layout top plus its current
		// translation; with top 400 and translation 100, a touch at y 450 closes the panel.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
				&& ev.getY() < panelBackground.getTop() + panelBackground.getTranslationY()) {
			collapse(true);
			// Returning true takes the gesture away from the children.
			return true;
		}
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed on both down and up, and only the up collapses, so one
			// press collapses once.
			if (event.getAction() == KeyEvent.ACTION_UP)
				collapse(true);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
