/*
 * Drives real screens under Robolectric and then reads the stored preferences, secure settings and
 * log output they leave behind. Each test therefore checks a side effect of a screen's start-up or
 * click, not a direct call into the settings layer, and each starts from the fresh application
 * Robolectric gives it.
 */
package com.galnovio.control.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The settings layer as the screens use it: first-run defaults, the gesture-navigation rule and the
 * event log.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsLayerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void assistWritesTheFirstRunDefaultsOnlyOnce() {
		// The first start must write the defaults, so the stored alpha reads 50 rather than the
		// fallback 0.
		Robolectric.buildActivity(AssistActivity.class).setup();
		assertTrue(AppSettings.isInitialized(app));
		assertEquals(50, PreferenceManager.getDefaultSharedPreferences(app).getInt("trigger_alpha", 0));

		// After 80 is stored, a second start must leave it alone, so the defaults are written only
		// while the initialized mark is unset.
		AppSettings.setTriggerAlpha(app, 80);
		Robolectric.buildActivity(AssistActivity.class).setup();
		assertEquals(80, PreferenceManager.getDefaultSharedPreferences(app).getInt("trigger_alpha", 0));
	}

	@Test
	public void floatWindowIsTurnedOnUnderGestureNavigationOnly() {
		// The settings screen reads this secure value when it starts: 0 leaves float mode off, and
		// 2, the platform's gesture navigation value, turns it on.
		Settings.Secure.putInt(app.getContentResolver(), "navigation_mode", 0);
		Robolectric.buildActivity(SettingsActivity.class).setup();
		assertFalse(AppSettings.isFloatMode(app));

		Settings.Secure.putInt(app.getContentResolver(), "navigation_mode", 2);
		Robolectric.buildActivity(SettingsActivity.class).setup();
		assertTrue(AppSettings.isFloatMode(app));
	}

	@Test
	public void eventsAreLoggedByName() {
		CleanMemoryActivity clean = Robolectric.buildActivity(CleanMemoryActivity.class).setup().get();
		clean.findViewById(R.id.white_list_layout).performClick();
		// get(0) requires the event name to be the first entry logged under the StatsReporter tag
		// in this test.
		assertEquals("cp_memory_white_list", ShadowLog.getLogsForTag("StatsReporter").get(0).msg);
	}
}
