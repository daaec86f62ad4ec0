/*
 * Robolectric tests that drive the real ControlService and its panel. Each test creates the
 * service, takes the static panel it builds, and acts through broadcasts, clicks and settings,
 * idling the main looper so that posted work and the panel slide finish. Assertions read back
 * system settings, the shadow state of system services, and the broadcasts and activity starts the
 * app made. tearDown destroys the service so that its windows, receiver and static panel do not
 * carry over into the next test.
 */
package com.galnovio.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovio.control.app.AppSettings;
import com.galnovio.control.app.R;
import com.galnovio.control.app.RealTimeDataActivity;
import com.galnovio.control.service.ControlService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ControlPanelTest {

	private Application app;
	private ServiceController<ControlService> controller;
	private ControlPanel panel;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// create runs onCreate only, which is where the panel, the windows and the receiver are
		// set up.
		controller = Robolectric.buildService(ControlService.class).create();
		// Read right after create, once the static field has been set.
		panel = ControlService.controlPanel;
		// Lets anything onCreate posted run before a test begins.
		idle();
	}

	@After
	public void tearDown() {
		// Runs onDestroy, which removes the windows, unregisters the receiver and clears the
		// static panel.
		controller.destroy();
	}

	private void idle() {
		// Two seconds of looper time, enough for the panel slide and short delays. Robolectric's
		// clock only moves when the test idles it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private void send(Intent intent) {
		// Goes through the receiver the service registered. Delivery happens on the main looper,
		// hence the idle.
		app.sendBroadcast(intent);
		idle();
	}

	private void send(String action) {
		send(new Intent(action));
	}

	private boolean sent(String action) {
		// Searches every broadcast sent during the test, not just the latest one.
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (action.equals(intent.getAction()))
				return true;
		return false;
	}

	private int stateRes(int toggle) {
		// Which drawable resource the toggle's background was created from, for example
		// cp_toggle_on or cp_toggle_off, read through the drawable's shadow.
		return shadowOf(panel.toggleViews[toggle].findViewById(R.id.control_first_item_bg).getBackground())
				.getCreatedFromResId();
	}

	@Test
	public void togglesFollowSettingsAndSwitchTheSystem() {
		AppSettings.setToggleShown(app, ControlPanel.WIFI, false);
		// Opened as the arrow opens it: the choice is read as the panel slides in.
		panel.slidingPanel.setExpanded(true, true);
		idle();
		// A hidden toggle gets no view at all, and the first line has one child fewer than there
		// are labels.
		assertNull(panel.toggleViews[ControlPanel.WIFI]);
		assertEquals(ControlPanel.toggleLabels.length - 1, panel.firstLineLayout.getChildCount());
		assertEquals(R.drawable.cp_toggle_off, stateRes(ControlPanel.ROTATE));

		// One click changes both the system setting and the background resource.
		panel.toggleViews[ControlPanel.ROTATE].performClick();
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
		assertEquals(R.drawable.cp_toggle_on, stateRes(ControlPanel.ROTATE));

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		panel.toggleViews[ControlPanel.MUTE].performClick();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		// Mute and vibrate exclude each other: vibrate replaces silent, and the mute toggle goes
		// back to off.
		panel.toggleViews[ControlPanel.VIBRATE].performClick();
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(R.drawable.cp_toggle_off, stateRes(ControlPanel.MUTE));

		// Not an admin yet: the lock toggle asks for it
		panel.toggleViews[ControlPanel.LOCK_SCREEN].performClick();
		// Returns the oldest activity start not yet read, which here is the admin request.
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals("android.app.action.ADD_DEVICE_ADMIN", ask.getAction());
		// The request names this app's AdminReceiver as the admin component.
		assertEquals(new ComponentName(app, AdminReceiver.class), ask.getParcelableExtra("android.app.extra.DEVICE_ADMIN"));
	}

	@Test
	public void topRowShowsBatteryAndRealtimeItem() {
		// 45 of a scale of 50 is 90 percent: level times 100, divided by scale.
		send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		assertEquals("90%", ((TextView) panel.findViewById(R.id.battery_text)).getText().toString());

		AppSettings.setRealTimeDataType(app, 6);
		// The broadcast sets the title from the stored type; the value arrives separately.
		send("com.galnovio.control.ACTION_UPDATE_REALTIME_DATA");
		assertEquals("Dow Jones", panel.realTimeTitle);
		// Set directly, so the test does not depend on a QuoteFetcher answer.
		panel.showRealtimeValue("123");
		// The title and the value are joined by one space.
		assertEquals("Dow Jones 123", panel.realTimeShow.getText().toString());

		panel.realTimeShow.performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(RealTimeDataActivity.class.getName(), open.getComponent().getClassName());
		// The extra is set to true when the list is opened from the panel.
		assertTrue(open.getBooleanExtra("flag_panel_show", false));
	}

	@Test
	public void barsAndMusicKeysDriveTheSystem() {
		// The last argument marks the change as made by the user.
		panel.onProgressChanged(panel.opacitySeekBar, 100, true);
		// Writing the brightness also switches the mode to manual, since in automatic mode the
		// system would set brightness itself.
		assertEquals(100, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
				Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
		assertTrue(sent("com.galnovio.control.ACTION_UPDATE_SCREEN_BRIGHTNESS"));
		// Only the user's moves write
		panel.onProgressChanged(panel.opacitySeekBar, 7, false);
		assertEquals(100, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The volume bar writes the music stream.
		panel.onProgressChanged(panel.volumeSeekBar, 3, true);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		panel.findViewById(R.id.cc_music_play).performClick();
		// Play sends a media key through AudioManager instead of starting a player.
		assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
				shadowOf(audio).getDispatchedMediaKeyEvents().get(0).getKeyCode());
	}

	@Test
	public void bottomLineShowsChosenAppsInChosenIconStyle() {
		// A fake installed app with a label, an icon and a launcher activity, so that the row can
		// show it and start it.
		PackageInfo notes = new PackageInfo();
		notes.packageName = "com.example.notes";
		notes.applicationInfo = new ApplicationInfo();
		notes.applicationInfo.packageName = notes.packageName;
		notes.applicationInfo.nonLocalizedLabel = "Notes";
		shadowOf(app.getPackageManager()).installPackage(notes);
		shadowOf(app.getPackageManager()).setApplicationIcon(notes.packageName, new ColorDrawable(Color.RED));
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(notes.packageName, "Main"));
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(notes.packageName, "Main"),
				new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
		// The second package is not installed, so it is skipped and the row has a single child.
		AppSettings.setShownApps(app, "com.example.notes,com.example.gone");
		send("com.galnovio.control.SHOW_BOTTOM_LINE");
		assertEquals(1, panel.bottomLine.getChildCount());
		View item = panel.bottomLine.getChildAt(0);
		assertEquals("Notes", ((TextView) item.findViewById(R.id.app_label)).getText().toString());
		ImageView icon = (ImageView) item.findViewById(R.id.cp_app_icon);
		// The default icon style applies no colour filter.
		assertNull(icon.getColorFilter());

		// false selects the other icon style, which tints icons with a colour filter.
		AppSettings.setIconStyle(app, false);
		send("com.galnovio.control.ICON_STYLE");
		// Looked up again after the style change.
		icon = (ImageView) panel.bottomLine.getChildAt(0).findViewById(R.id.cp_app_icon);
		assertNotNull(icon.getColorFilter());
		assertTrue(sent("com.galnovio.control.DIALOG_DISMISS"));

		panel.bottomLine.getChildAt(0).performClick();
		Intent start = shadowOf(app).getNextStartedActivity();
		assertEquals("com.example.notes", start.getComponent().getPackageName());
		// The start comes from a non-activity context, so it needs NEW_TASK.
		assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void rowSettingsHideRows() {
		// Five settings are turned off here, but only four broadcasts are sent. The clean memory
		// row is still expected to be gone after them.
		AppSettings.setMusicPlayerShown(app, false);
		AppSettings.setBottomLineShown(app, false);
		AppSettings.setOpacitySeekBarShown(app, false);
		AppSettings.setVolumeSeekBarShown(app, false);
		AppSettings.setCleanMemoryShown(app, false);
		for (String row : new String[] { "SHOW_MUSIC_PLAYER", "SHOW_BOTTOM_LINE", "SHOW_OPACITY_SEEKBAR", "SHOW_VOLUMN_SEEKBAR" })
			send("com.galnovio.control." + row);
		for (View row : new View[] { panel.musicLayout, panel.bottomLineLayout, panel.opacityLayout, panel.volumeLayout, panel.cleanMemoryLayout })
			assertEquals(View.GONE, row.getVisibility());
	}

	@Test
	public void cleanMemorySparesWhiteListAndThisApp() {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// 250 free of 1000 is 75 percent used, which the last assertion checks.
		info.totalMem = 1000;
		info.availMem = 250;
		shadowOf(am).setMemoryInfo(info);
		// init comes before setInWhiteList, which needs the list manager set up.
		AppListManager.init(app);
		PackageInfo keep = new PackageInfo();
		keep.packageName = "com.example.keep";
		AppListManager.setInWhiteList(keep, true);
		// Only this app and the white-listed app are running, so nothing is killed and the
		// already-clean text shows.
		shadowOf(am).setProcesses(processes(app.getPackageName(), "com.example.keep"));
		panel.cleanMemoryLayout.performClick();
		assertNull(shadowOf(am).getBackgroundPackage());
		assertEquals(app.getString(R.string.memory_already_clean), panel.clearText.getText().toString());

		// With one other app running, only that app is killed.
		shadowOf(am).setProcesses(processes("com.example.game", app.getPackageName(), "com.example.keep"));
		panel.cleanMemoryLayout.performClick();
		assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
		// The memory info does not change after the kill, so no memory is reported as freed.
		assertEquals(app.getString(R.string.no_freeable_memory), panel.clearText.getText().toString());
		assertEquals("75%", panel.usedMemoryText.getText().toString());
	}

	private List<ActivityManager.RunningAppProcessInfo> processes(String... packages) {
		List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
		for (String name : packages) {
			// Every process gets pid 1, and its package list holds only its own name.
			ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(name, 1, new String[] { name });
			list.add(process);
		}
		return list;
	}

	@Test
	public void blurWithoutWallpaperTurnsBlurOff() {
		// No wallpaper is set in the test, so asking for blur turns the setting back off and
		// broadcasts the blur close.
		AppSettings.setBlurStyle(app, true);
		send("com.galnovio.control.BLUR_STYLE");
		assertFalse(AppSettings.isBlurStyle(app));
		assertTrue(sent("com.galnovio.control.BLUR_CLOSE"));
	}

	@Test
	public void slidingPanelReportsOffsetsAndCloses() {
		final List<String> events = new ArrayList<>();
		final List<Float> offsets = new ArrayList<>();
		SlidingFrameLayout sliding = panel.slidingPanel;
		// Replaces the service's listener, so only this test's records count.
		sliding.setPanelEventListener(new PanelEventListener() {
			public void onPanelCollapsed(ControlPanel p, boolean slideUp, boolean close) {
				events.add("collapsed " + (p == panel) + " " + slideUp + " " + close);
			}
			public void onPanelExpanded(ControlPanel p, boolean slideUp) {
				events.add("expanded " + (p == panel) + " " + slideUp);
			}
			public void onPanelSlide(ControlPanel p, float offset) {
				offsets.add(offset);
			}
		});
		sliding.setExpanded(true, true);
		idle();
		assertTrue(sliding.isExpanded());
		// The offset runs from 1 when closed to 0 when open: the last reading is 0 once expanded,
		// and the first reading is larger.
		assertEquals(0f, offsets.get(offsets.size() - 1), 0);
		assertTrue(offsets.get(0) > offsets.get(offsets.size() - 1));

		panel.collapse(false);
		idle();
		assertFalse(sliding.isExpanded());
		// After collapsing, the last offset is back at 1.
		assertEquals(1f, offsets.get(offsets.size() - 1), 0);

		// Expanded without the slide before each close. The events show false as the second value
		// of these opens.
		sliding.setExpanded(true, false);
		panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		sliding.setExpanded(true, false);
		panel.findViewById(R.id.insideHandle).performLongClick();
		idle();
		assertTrue(sent("com.galnovio.control.panle.LONG_CLICK"));
		// The back key and the long press both collapse with the close argument true, unlike the
		// earlier collapse(false).
		assertEquals(Arrays.asList("expanded true true", "collapsed true true false", "expanded true false",
				"collapsed true true true", "expanded true false", "collapsed true true true"), events);
	}

	@Test
	public void alphaIsStoredPerStyle() {
		AppSettings.setIosStyle(app, true);
		// Stored for the iOS style only; the other style keeps its default of 80.
		SlidingFrameLayout.setAlphaProgress(app, 30);
		assertEquals(30, SlidingFrameLayout.getAlphaProgress(app, true));
		assertEquals(80, SlidingFrameLayout.getAlphaProgress(app, false));
		panel.setIosStyle(true);
		panel.setBackgroundAlpha(0.5f);
		// The alpha is the factor times the stored percent, scaled to 255: 0.5 times 30 times 255,
		// divided by 100, is 38.25, which is cut to 38.
		assertEquals((int) (0.5f * 30 * 255 / 100), panel.panelBackground.getBackground().getAlpha());
	}
}
