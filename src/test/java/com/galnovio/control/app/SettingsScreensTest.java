/*
 * Builds each screen with Robolectric, clicks its views, then checks what left the app: stored
 * settings, started or stopped services, started activities and their request codes, sent
 * broadcasts and shown dialogs. Permissions are faked through the shadow settings and the app-ops
 * service. Fake time moves only when the main looper is idled, so delayed work such as a service
 * start, the uninstall wait or broadcast delivery is checked at chosen points. The panel lives in
 * the static ControlService.controlPanel, which teardown clears so one test's panel cannot reach
 * the next.
 */
package com.galnovio.control.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.widget.CheckBox;
import android.widget.GridView;

import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import com.galnovio.activity.AppSettingsActivity;
import com.galnovio.activity.ToggleSettingsActivity;
import com.galnovio.control.AdminReceiver;
import com.galnovio.control.ControlPanel;
import com.galnovio.control.PanelStateHolder;
import com.galnovio.control.SlidingFrameLayout;
import com.galnovio.control.service.ControlService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs of the settings and personalized screens, the assist action and the shortcut.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	/**
	 * Lets a method reference to an AppSettings getter sit in an Object[] table row and be cast
	 * back, so each toggle row can read its own stored flag.
	 */
	interface StoredSetting extends Predicate<Context> {
	}

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// A static field outlives the per-test application, so it is cleared after every test.
		ControlService.controlPanel = null;
	}

	private static void idle() {
		// Advances fake time by 500 ms and runs everything on the main looper due by then, such as
		// delivered broadcasts and posted switch handling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private void permit(boolean write, boolean overlay) {
		// Write-settings access is read through the WRITE_SETTINGS app-op and overlay access
		// through the shadow settings; MODE_ERRORED is the denied state.
		ShadowSettings.setCanDrawOverlays(overlay);
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
				Process.myUid(), app.getPackageName(), write ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
	}

	private String lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Returns only the action of the most recent broadcast, or null when none was sent.
		return sent.isEmpty() ? null : sent.get(sent.size() - 1).getAction();
	}

	private String nextService() {
		// Consumes the next queued service start, so a second call sees the start after it; with
		// none queued the chained getComponent throws NullPointerException.
		return shadowOf(app).getNextStartedService().getComponent().getClassName();
	}

	private boolean sent(String action) {
		// Unlike lastBroadcast, this matches any broadcast sent so far in the test.
		return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
	}

	private static String started(android.app.Activity activity) {
		// Consumes the activity's next started intent and returns its target class; fails with
		// NullPointerException when nothing was started.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private SettingsActivity settings() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private static PersonalizedActivity personalized() {
		return Robolectric.buildActivity(PersonalizedActivity.class).setup().get();
	}

	@Test
	public void guideWithBothPermissionsOpensSettings() {
		permit(true, true);
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// With both accesses granted, the guide asks for nothing and goes straight to settings.
		assertEquals(SettingsActivity.class.getName(), started(guide));
	}

	@Test
	public void guideWithoutPermissionsAsksForBoth() {
		permit(false, false);
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// Robolectric hands back the latest request first.
		assertEquals(10010, shadowOf(guide).getNextStartedActivityForResult().requestCode);
		// The two requests carry 10010 and 10011. Every other intent still queued must be
		// implicit, with no component, so no app screen was opened alongside them.
		assertEquals(10011, shadowOf(guide).getNextStartedActivityForResult().requestCode);
		for (Intent next; (next = shadowOf(guide).getNextStartedActivity()) != null;)
			assertNull(next.getComponent());
	}

	@Test
	public void permissionWriteSettingsAsksThenOpensSettings() {
		permit(false, true);
		PermissionWriteSettings screen = Robolectric.buildActivity(PermissionWriteSettings.class).setup().get();
		IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		// The screen asks with request code 10013. Access is granted before RESULT_OK is
		// delivered, so the result handler sees it and goes on to settings.
		assertEquals(10013, request.requestCode);
		permit(true, true);
		shadowOf(screen).receiveResult(request.intent, android.app.Activity.RESULT_OK, null);
		assertEquals(SettingsActivity.class.getName(), started(screen));
		// Below API 23 write-settings access comes with the install, so nothing is asked.
		permit(false, true);
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is a static final field, so it is patched by reflection, and the finally block
		// restores it so later tests run at the real level even if setup throws.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
		try {
			screen = Robolectric.buildActivity(PermissionWriteSettings.class).setup().get();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		// At level 22 the screen opens settings and finishes itself without asking.
		assertEquals(SettingsActivity.class.getName(), started(screen));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void controlsCenterSwitchSavesAndStartsOrStopsTheService() {
		SettingsActivity settings = settings();
		settings.findViewById(R.id.controls_center).performClick();
		// Idling runs the switch's posted work. The first click saves the switch on and starts the
		// service, and the second saves it off and stops the same service.
		idle();
		assertTrue(AppSettings.isControlCenterEnabled(app));
		assertEquals(ControlService.class.getName(), nextService());
		settings.findViewById(R.id.controls_center).performClick();
		idle();
		assertFalse(AppSettings.isControlCenterEnabled(app));
		assertEquals(ControlService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void switchOnAtLaunchStartsTheServiceAfterTheDelay() {
		AppSettings.setControlCenterEnabled(app, true);
		// Runs AsyncTask work inline on the calling thread, so the delayed service start blocks
		// setup; the elapsed wall-clock check then proves a wait of at least 3000 ms happened.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		long start = System.currentTimeMillis();
		settings();
		assertTrue(System.currentTimeMillis() - start >= 3000);
		assertEquals(ControlService.class.getName(), nextService());
	}

	@Test
	public void rowsOpenTheirScreens() {
		SettingsActivity settings = settings();
		settings.findViewById(R.id.personalized_settings).performClick();
		assertEquals(PersonalizedActivity.class.getName(), started(settings));
		settings.findViewById(R.id.clean_memory_settings).performClick();
		assertEquals(CleanMemoryActivity.class.getName(), started(settings));
		settings.findViewById(R.id.real_time_data).performClick();
		assertEquals(RealTimeDataActivity.class.getName(), started(settings));
	}

	@Test
	public void reminderShowsOnlyAfterAWeek() {
		// 86400000 ms is one day. Six days since the last reminder is too soon, and seven days
		// plus one second passes the week threshold.
		AppSettings.setLastReminderTime(app, System.currentTimeMillis() - 6 * 86400000L);
		settings();
		assertFalse(ShadowDialog.getLatestDialog() instanceof ReminderDialog);
		AppSettings.setLastReminderTime(app, System.currentTimeMillis() - 7 * 86400000L - 1000);
		settings();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ReminderDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void reminderOkOpensMarketAndNoLongerStopsIt() {
		// A reminder time of 1 ms after the epoch is always more than a week old, so every start
		// here offers the dialog unless it was turned off.
		AppSettings.setLastReminderTime(app, 1);
		SettingsActivity settings = settings();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.rating_prompt_ok).performClick();
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
		AppSettings.setLastReminderTime(app, 1);
		settings();
		dialog = ShadowDialog.getLatestDialog();
		// After "no longer", a further start shows no new dialog, so the latest dialog is still
		// this same object.
		dialog.findViewById(R.id.alert_no_longer).performClick();
		assertFalse(dialog.isShowing());
		AppSettings.setLastReminderTime(app, 1);
		settings();
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void uninstallWithAdminRemovesItWaitsThenAsksToUninstall() {
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(app, AdminReceiver.class);
		shadowOf(dpm).setActiveAdmin(admin);
		SettingsActivity settings = settings();
		// With an active admin, uninstall removes the admin first, shows a waiting dialog and
		// delays the delete request.
		settings.findViewById(R.id.uninstall).performClick();
		assertFalse(dpm.isAdminActive(admin));
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		// Nothing has started at 5.9 s, but after another 0.2 s (6.1 s in all) the dialog is gone
		// and the request is out, so the delay lies between those bounds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
		assertNull(shadowOf(settings).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(waiting.isShowing());
		assertUninstallAsked(settings);
	}

	@Test
	public void uninstallWithoutAdminAsksToUninstall() {
		SettingsActivity settings = settings();
		settings.findViewById(R.id.uninstall).performClick();
		assertUninstallAsked(settings);
	}

	private void assertUninstallAsked(SettingsActivity settings) {
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, next.getAction());
		// The delete intent must name this app as a package: URI, the form the platform
		// uninstaller reads.
		assertEquals("package:" + app.getPackageName(), next.getDataString());
	}

	@Test
	public void stopRequestGoesOnceToTheInstalledCenterPackage() {
		// Registers a fake package under the center's name so the settings screen finds it
		// installed.
		PackageInfo center = new PackageInfo();
		center.packageName = "com.galnovio.control.center";
		center.applicationInfo = new ApplicationInfo();
		center.applicationInfo.packageName = center.packageName;
		shadowOf(app.getPackageManager()).installPackage(center);
		// With the static flag raised, the first start sends a stop action to that package's
		// DataService and stores the data service as off. The second start queues no service, so
		// the request goes out once.
		ControlPanel.stopExternalService = true;
		settings();
		Intent stop = shadowOf(app).getNextStartedService();
		assertEquals(new ComponentName(center.packageName, "com.galnovio.control.service.DataService"), stop.getComponent());
		assertEquals("com.galnovio.control.StopService", stop.getAction());
		assertFalse(AppSettings.isDataServiceEnabled(app));
		settings();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void personalizedTogglesSaveAndTellTheService() {
		PersonalizedActivity screen = personalized();
		// Each row holds a view id, a broadcast suffix and the stored getter. Every click must
		// flip the stored value and make "com.galnovio.control." plus the suffix the last
		// broadcast.
		Object[][] rows = { { R.id.ios_style, "IOS_STYLE", (StoredSetting) AppSettings::isIosStyle },
				{ R.id.blur_style, "BLUR_STYLE", (StoredSetting) AppSettings::isBlurStyle },
				{ R.id.icon_style, "ICON_STYLE", (StoredSetting) AppSettings::isIconStyle },
				{ R.id.show_music_player, "SHOW_MUSIC_PLAYER", (StoredSetting) AppSettings::isMusicPlayerShown },
				{ R.id.show_bottom_line, "SHOW_BOTTOM_LINE", (StoredSetting) AppSettings::isBottomLineShown },
				{ R.id.show_opacity_seekbar, "SHOW_OPACITY_SEEKBAR", (StoredSetting) AppSettings::isOpacitySeekBarShown },
				{ R.id.show_volumn_seekbar, "SHOW_VOLUMN_SEEKBAR", (StoredSetting) AppSettings::isVolumeSeekBarShown } };
		for (Object[] row : rows) {
			StoredSetting stored = (StoredSetting) row[2];
			boolean before = stored.test(app);
			screen.findViewById((Integer) row[0]).performClick();
			idle();
			assertEquals(row[1] + " saved", !before, stored.test(app));
			assertEquals("com.galnovio.control." + row[1], lastBroadcast());
		}
		// Shake-to-open and landscape are saved with one click each but send no broadcast, so the
		// count taken here must not change.
		int sent = shadowOf(app).getBroadcastIntents().size();
		screen.findViewById(R.id.shake_to_open).performClick();
		screen.findViewById(R.id.show_land).performClick();
		idle();
		assertTrue(AppSettings.isShakeToOpen(app));
		assertFalse(AppSettings.isLandscapeShown(app));
		assertEquals(sent, shadowOf(app).getBroadcastIntents().size());
	}

	@Test
	public void bottomLineOffDisablesItsDependentRows() {
		PersonalizedActivity screen = personalized();
		// Turning the bottom line off disables the icon toggle and makes the app-list row
		// unclickable; turning it back on restores both.
		screen.bottomLineToggle.performClick();
		idle();
		assertFalse(screen.iconToggle.isEnabled());
		assertFalse(screen.findViewById(R.id.app_show_set_layout).isClickable());
		screen.bottomLineToggle.performClick();
		idle();
		assertTrue(screen.iconToggle.isEnabled());
		assertTrue(screen.findViewById(R.id.app_show_set_layout).isClickable());
	}

	@Test
	public void iconWaitDialogAndBlurCloseFollowThePanel() {
		PersonalizedActivity screen = personalized();
		// The icon toggle shows a progress dialog that stays up until a DIALOG_DISMISS broadcast
		// arrives, and BLUR_CLOSE unchecks the blur toggle; the test sends both itself.
		screen.iconToggle.performClick();
		assertTrue(screen.progressDialog.isShowing());
		screen.blurToggle.performClick();
		app.sendBroadcast(new Intent("com.galnovio.control.DIALOG_DISMISS"));
		app.sendBroadcast(new Intent("com.galnovio.control.BLUR_CLOSE"));
		idle();
		assertFalse(screen.progressDialog.isShowing());
		assertFalse(screen.blurToggle.isChecked());
	}

	@Test
	public void alphaIsStoredPerStyleAndSentWhenTheDragEnds() {
		PersonalizedActivity screen = personalized();
		// Each style keeps its own alpha: 30 is set under the first style, the style toggle
		// switches to iOS style, and 70 follows. Ending the drag must make the alpha update the
		// last broadcast.
		screen.alphaSeekBar.setProgress(30);
		screen.iosStyleToggle.performClick();
		idle();
		screen.alphaSeekBar.setProgress(70);
		screen.onStopTrackingTouch(screen.alphaSeekBar);
		assertEquals(30, SlidingFrameLayout.getAlphaProgress(app, false));
		assertEquals(70, SlidingFrameLayout.getAlphaProgress(app, true));
		assertEquals("com.galnovio.control.ACTION_UPDATE_BACKGROUND_ALPHA", lastBroadcast());
	}

	@Test
	public void toggleAndAppListsStoreTheirMarks() {
		PersonalizedActivity screen = personalized();
		screen.findViewById(R.id.toggle_set_layout).performClick();
		// The intents the rows started are kept so the two list screens can be built from them
		// with the same extras.
		Intent toggles = shadowOf(screen).getNextStartedActivity();
		screen.findViewById(R.id.app_show_set_layout).performClick();
		Intent apps = shadowOf(screen).getNextStartedActivity();
		screen.findViewById(R.id.controls_center_style).performClick();
		assertEquals(SettingsStyleActivity.class.getName(), started(screen));

		GridView grid = Robolectric.buildActivity(ToggleSettingsActivity.class, toggles).setup().get().findViewById(R.id.hide_toggle_gridview);
		assertEquals(ControlPanel.toggleLabels.length, grid.getCount());
		// Tapping item 1 hides that toggle: its stored flag turns false, and a freshly built row
		// shows it unchecked.
		grid.performItemClick(null, 1, 1);
		assertFalse(AppSettings.isToggleShown(app, 1));
		assertFalse(((CheckBox) grid.getAdapter().getView(1, null, grid).findViewById(R.id.toggle_item)).isChecked());

		grid = Robolectric.buildActivity(AppSettingsActivity.class, apps).setup().get().findViewById(R.id.hide_app_gridview);
		// Tapping item 0 must store exactly this app's package name as the shown-app list, and a
		// fresh row must show it checked.
		grid.performItemClick(null, 0, 0);
		assertEquals(app.getPackageName(), AppSettings.getShownApps(app));
		assertTrue(((CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.app_select)).isChecked());
	}

	@Test
	public void assistOpensThePanelInAssistModeOnceItExists() {
		AssistActivity assist = Robolectric.buildActivity(AssistActivity.class).setup().get();
		// Assist starts the service first and keeps waiting while no panel exists. Creating the
		// service supplies one, after which assist mode is stored, PANEL_SHOW is sent and the
		// activity finishes.
		assertEquals(ControlService.class.getName(), nextService());
		idle();
		assertFalse(assist.isFinishing());
		Robolectric.buildService(ControlService.class).create();
		idle();
		assertTrue(AppSettings.isAssistMode(app));
		assertTrue(sent("com.galnovio.control.PANEL_SHOW"));
		assertTrue(assist.isFinishing());
	}

	@Test
	public void shortcutHoldsThePanelUntilItCloses() {
		// Assist mode is stored beforehand so the shortcut can be seen clearing it. The panel
		// state stays active until the close broadcast, which then finishes the shortcut.
		AppSettings.setAssistMode(app, true);
		ShortcutShowActivity shortcut = Robolectric.buildActivity(ShortcutShowActivity.class).setup().get();
		assertEquals(ControlService.class.getName(), nextService());
		Robolectric.buildService(ControlService.class).create();
		idle();
		assertFalse(AppSettings.isAssistMode(app));
		assertTrue(PanelStateHolder.getInstance().isActive());
		assertTrue(sent("com.galnovio.control.PANEL_SHOW"));
		app.sendBroadcast(new Intent("com.galnovio.control.ACTION_CLOSE_SHORTCUT_ACITVITY"));
		idle();
		assertFalse(PanelStateHolder.getInstance().isActive());
		assertTrue(shortcut.isFinishing());
	}
}
