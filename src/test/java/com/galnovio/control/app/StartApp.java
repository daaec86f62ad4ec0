/*
 * Walks the launch path a user takes and prints each stage instead of asserting anything. It
 * grants both accesses, opens the guide, opens the settings screen the guide started and taps the
 * controls-center switch. Robolectric only records service starts, so the service that tap queued
 * is created and started by hand. After idling the main looper, it lists every window the window
 * manager holds that is not an activity's decor view, with its visibility, size, gravity and
 * position.
 */
package com.galnovio.control.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galnovio.control.service.ControlService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Starts the app in Robolectric as a user would: the launcher activity with write-settings and
 * overlay access granted, on into the settings screen, the "controls center" switch turned on so
 * ControlService starts. Prints the screen and the windows the service added. Not part of the test
 * suite: run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		// Both accesses are granted, so the guide's next started activity is the settings screen
		// and not a permission request.
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
				Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);

		Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		Intent next = shadowOf(guide).getNextStartedActivity();
		System.out.println("GuideActivity opened " + next.getComponent().getShortClassName());

		// Settings is built from the guide's own intent so it sees the same extras.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
		System.out.println("Settings screen:");
		print(settings.getWindow().getDecorView(), "  ");

		System.out.println("Tapping \"" + settings.controlsCenterToggle.getText() + "\"");
		settings.controlsCenterToggle.performClick();
		// Runs the posted switch handling so the stored setting and the queued service start exist
		// before they are read.
		shadowOf(settings.getMainLooper()).idle();
		System.out.println("  controls center enabled: " + AppSettings.isControlCenterEnabled(app));
		Intent service = shadowOf(app).getNextStartedService();
		System.out.println("  started " + service.getComponent().getShortClassName());
		// Passes no flags and start id 1, as for a service's first start, then idles so the
		// windows it adds are in place.
		Robolectric.buildService(ControlService.class, service).create().startCommand(0, 1);
		shadowOf(settings.getMainLooper()).idle();

		System.out.println("Windows added by ControlService:");
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (View view : windows.getViews()) {
			if (view.getClass().getSimpleName().equals("DecorView")) {
				continue; // an activity's window, not the service's
			}
			// The cast assumes every window the service added carries WindowManager params.
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
			System.out.println("  " + view.getClass().getSimpleName() + " "
					+ (view.getVisibility() == View.VISIBLE ? "visible" : "hidden")
					+ ", " + size(params.width) + " x " + size(params.height)
					+ ", gravity 0x" + Integer.toHexString(params.gravity) + " at " + params.x + "," + params.y);
		}
	}

	private static String size(int size) {
		// MATCH_PARENT and WRAP_CONTENT are negative sentinels, so they print as words; any other
		// value is pixels, for example 120 prints "120px".
		return size == ViewGroup.LayoutParams.MATCH_PARENT ? "full" : size == ViewGroup.LayoutParams.WRAP_CONTENT ? "wrap" : size + "px";
	}

	/**
	 * Prints every shown text and switch of the view tree, one line each.
	 */
	private static void print(View view, String indent) {
		// A hidden view is skipped with its whole subtree. CompoundButton is tested before
		// TextView because it is a subclass, and a ViewGroup is only walked when it is not a text
		// view. The indent is passed on unchanged, so the output stays flat.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof CompoundButton) {
			CompoundButton button = (CompoundButton) view;
			System.out.println(indent + "[" + (button.isChecked() ? "on " : "off") + "] " + button.getText());
		} else if (view instanceof TextView) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
