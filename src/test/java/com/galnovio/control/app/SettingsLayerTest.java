package com.galnovio.control.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The settings layer as the screens and the service use it: one stored value behind each pair of
 * names, first-run defaults, the gesture-navigation rule and the event log.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsLayerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void screensSaveWhatTheServiceReadsUnderItsOtherNames() {
		PersonalizedActivity personalized = Robolectric.buildActivity(PersonalizedActivity.class).setup().get();
		for (android.widget.ToggleButton toggle : new android.widget.ToggleButton[] { personalized.musicPlayerToggle,
				personalized.bottomLineToggle, personalized.opacitySeekBarToggle, personalized.volumeSeekBarToggle,
				personalized.iconToggle }) {
			toggle.performClick();
		}
		shadowOf(personalized.getMainLooper()).idle();
		assertFalse(AppSettings.isShowMusicPlayer(app));
		assertFalse(AppSettings.isShowBottomLine(app));
		assertFalse(AppSettings.isShowOpacity(app));
		assertFalse(AppSettings.isShowVolumn(app));

		CleanMemoryActivity clean = Robolectric.buildActivity(CleanMemoryActivity.class).setup().get();
		clean.cleanToggle.performClick();
		shadowOf(clean.getMainLooper()).idle();
		assertFalse(AppSettings.isShowCleanMemory(app));

		SettingsStyleActivity style = Robolectric.buildActivity(SettingsStyleActivity.class).setup().get();
		style.floatWindowToggle.performClick();
		shadowOf(style.getMainLooper()).idle();
		assertTrue(AppSettings.isFloatMode(app));

		TouchableAreaActivity touch = Robolectric.buildActivity(TouchableAreaActivity.class).setup().get();
		touch.findViewById(2).performClick(); // the right area; onCreate sets its id to its group
		assertTrue(AppSettings.isArrowDisabled(app));
		assertEquals(7, AppSettings.getArrowIndex(app));
		SeekBar height = touch.findViewById(R.id.settings_touchable_height);
		height.setProgress(30);
		assertEquals(30, AppSettings.getPanelHeight(app));
	}

	@Test
	public void assistWritesTheFirstRunDefaultsOnlyOnce() {
		Robolectric.buildActivity(AssistActivity.class).setup();
		assertTrue(AppSettings.isInitialized(app));
		assertEquals(50, PreferenceManager.getDefaultSharedPreferences(app).getInt("trigger_alpha", 0));

		AppSettings.setTriggerAlpha(app, 80);
		Robolectric.buildActivity(AssistActivity.class).setup();
		assertEquals(80, PreferenceManager.getDefaultSharedPreferences(app).getInt("trigger_alpha", 0));
	}

	@Test
	public void floatWindowIsTurnedOnUnderGestureNavigationOnly() {
		Settings.Secure.putInt(app.getContentResolver(), "navigation_mode", 0);
		Robolectric.buildActivity(SettingsActivity.class).setup();
		assertFalse(AppSettings.isFloatWindowShown(app));

		Settings.Secure.putInt(app.getContentResolver(), "navigation_mode", 2);
		Robolectric.buildActivity(SettingsActivity.class).setup();
		assertTrue(AppSettings.isFloatWindowShown(app));
	}

	@Test
	public void eventsAreLoggedByName() {
		CleanMemoryActivity clean = Robolectric.buildActivity(CleanMemoryActivity.class).setup().get();
		clean.findViewById(R.id.white_list_layout).performClick();
		assertEquals("cp_memory_white_list", ShadowLog.getLogsForTag("StatsReporter").get(0).msg);
	}
}
