/*
 * Builds the style, touchable-area, clean-memory, white-list and real-time screens under
 * Robolectric and acts on them through their package-visible fields and views. It then checks the
 * stored AppSettings values, which rows and marks are shown, and the broadcasts sent to the panel.
 * Broadcasts are read as the action list the shadow application recorded during the test, so a
 * check can look for one action or compare the whole sequence.
 */
package com.galnovio.control.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.galnovio.control.AppListManager;
import com.galnovio.control.PanelStateHolder;
import com.galnovio.util.StockSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Float window, touchable area, clean memory, white list and real-time screens. */
@RunWith(RobolectricTestRunner.class)
public class StyleMemoryRealTimeTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Collects every broadcast action in send order, repeats included.
	 */
	private List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			actions.add(i.getAction());
		}
		return actions;
	}

	private void idle() {
		// Runs only what is already due on the main looper, without advancing fake time.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void floatSwitchSavesModeShowsImagesGreysTouchableRow() {
		SettingsStyleActivity a = Robolectric.buildActivity(SettingsStyleActivity.class).setup().get();
		// The image chooser stays hidden until float mode is on. Turning it on also makes the
		// touchable-area row unclickable and its text disabled, and sends ARROR_OR_FLOAT_SHOW.
		assertEquals(View.GONE, a.floatWindowSelect.getVisibility());
		a.floatWindowToggle.performClick();
		idle();
		assertTrue(AppSettings.isFloatMode(app));
		assertEquals(View.VISIBLE, a.floatWindowSelect.getVisibility());
		assertFalse(a.findViewById(R.id.touchable_area).isClickable());
		assertFalse(a.findViewById(R.id.touchable_area_text).isEnabled());
		assertTrue(broadcasts().contains("com.galnovio.control.ARROR_OR_FLOAT_SHOW"));
	}

	@Test
	public void choosingFloatImageMovesMarkSavesAndBroadcasts() {
		SettingsStyleActivity a = Robolectric.buildActivity(SettingsStyleActivity.class).setup().get();
		// Image views are found by their integer tags; choosing tag 3 moves the used mark away
		// from tag 0 and stores index 3.
		a.floatWindowSelect.findViewWithTag(3).performClick();
		assertEquals(View.GONE, a.floatWindowSelect.findViewWithTag(0).findViewById(R.id.float_image_used).getVisibility());
		assertEquals(View.VISIBLE, a.floatWindowSelect.findViewWithTag(3).findViewById(R.id.float_image_used).getVisibility());
		assertEquals(3, AppSettings.getFloatImageIndex(app));
		assertTrue(broadcasts().contains("com.galnovio.control.ACTION_FLOAT_IMAGE_CHANGED"));
	}

	@Test
	public void touchableLeftResetsAreaAndCellStoresOffsetPlusCell() {
		// A width of 80 is stored first so the reset to 50 shows.
		AppSettings.setTouchableWidth(app, 80);
		TouchableAreaActivity a = Robolectric.buildActivity(TouchableAreaActivity.class).setup().get();
		// The area views' ids are their group numbers: 1 is left.
		a.findViewById(1).performClick();
		assertEquals(50, AppSettings.getTouchableWidth(app));
		// The reset height depends on the panel holder's large-touch flag: 16 when it is set,
		// otherwise 3.
		assertEquals(PanelStateHolder.getInstance().useLargeTouchHeight() ? 16 : 3, AppSettings.getTouchableHeight(app));
		assertFalse(AppSettings.isArrowEnabled(app));
		assertFalse(a.arrowToggle.isChecked());
		// Choosing left also turns the arrow off and stores style 4. Grid cell 2 then stores 5,
		// the left offset plus the cell (3 + 2).
		assertEquals(4, AppSettings.getTouchableStyle(app));
		assertEquals(View.VISIBLE, a.findViewById(R.id.left_selected).getVisibility());
		GridView grid = a.findViewById(R.id.touchable_grid_view);
		// The built row is passed as the clicked view, as a real tap would pass it.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		assertEquals(5, AppSettings.getTouchableStyle(app));
		assertTrue(broadcasts().contains("com.galnovio.control.ACTION_TOUCH_AREA_CHANGED"));
	}

	@Test
	public void cleanMemorySwitchSavesAndBroadcasts() {
		CleanMemoryActivity a = Robolectric.buildActivity(CleanMemoryActivity.class).setup().get();
		// The switch starts checked, so one click turns clean memory off.
		assertTrue(a.cleanToggle.isChecked());
		a.cleanToggle.performClick();
		idle();
		assertFalse(AppSettings.isCleanMemoryShown(app));
		assertTrue(broadcasts().contains("com.galnovio.control.app.CLEAN_MEMORY"));
	}

	/**
	 * Adds a package to the shadow package manager; the flags decide whether it counts as a system
	 * app.
	 */
	private static void install(String name, int flags) {
		PackageInfo p = new PackageInfo();
		p.packageName = name;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = name;
		p.applicationInfo.flags = flags;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}

	/** The list of the given white-list page (0 user, 1 system). */
	private static ListView page(MemoryWhiteListActivity a, int tab) {
		// Each pager child holds its own tab activity's view, so the list is looked up inside that
		// child.
		return (ListView) a.pager.getChildAt(tab).findViewById(R.id.app_list);
	}

	/**
	 * Linear search by package name; returns -1 when the package is absent.
	 */
	private static int indexOf(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((PackageInfo) list.getAdapter().getItem(i)).packageName.equals(name)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void whiteListTabsListAppsAndTapStoresMark() {
		// The tab activities start through ActivityThread.startActivityNow, which on SDK 35 asks
		// the system (absent under Robolectric) about SDK sandbox intents unless this flag is off.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		// The fake starts from the real flag values and overrides only this one, and swapping the
		// static field makes Flags read the fake.
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		install("com.example.user", 0);
		install("com.example.sys", ApplicationInfo.FLAG_SYSTEM);
		ActivityController<MemoryWhiteListActivity> c = Robolectric.buildActivity(MemoryWhiteListActivity.class).setup();
		MemoryWhiteListActivity a = c.get();
		idle();
		// With both kinds installed there are two pages, and the user page must hold no system
		// package.
		assertEquals(2, a.pager.getAdapter().getCount());
		ListView user = page(a, 0);
		assertTrue(indexOf(user, "com.example.user") >= 0);
		assertEquals(-1, indexOf(user, "com.example.sys"));
		assertTrue(indexOf(page(a, 1), "com.example.sys") >= 0);

		int selected = app.getResources().getColor(R.color.text_selected);
		// The system button selects tab 1, colours itself and swaps the indicators; moving the
		// pager back to 0 restores the user side, so buttons and pager stay in step.
		a.sysAppsButton.performClick();
		assertEquals(1, a.selectedTab);
		assertEquals(selected, a.sysAppsButton.getCurrentTextColor());
		assertEquals(View.VISIBLE, a.sysAppIndicator.getVisibility());
		assertEquals(View.GONE, a.userAppIndicator.getVisibility());
		a.pager.setCurrentItem(0);
		assertEquals(selected, a.userAppsButton.getCurrentTextColor());
		assertEquals(View.GONE, a.sysAppIndicator.getVisibility());

		int pos = indexOf(user, "com.example.user");
		// A fresh row starts with its mark invisible. Tapping shows the mark, recolours the label
		// and stores the package, which a reinitialised AppListManager then finds in the white
		// list.
		View row = user.getAdapter().getView(pos, null, user);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.app_select).getVisibility());
		user.performItemClick(row, pos, pos);
		assertEquals(View.VISIBLE, row.findViewById(R.id.app_select).getVisibility());
		assertEquals(0xff438c00, ((TextView) row.findViewById(R.id.app_label)).getCurrentTextColor());
		AppListManager.init(app);
		assertTrue(AppListManager.isInWhiteList("com.example.user"));

		// Back finishes both the host and the tab activity inside it. The host is then fully
		// destroyed, so the new screen, built from storage, must show the mark again.
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertTrue(((Activity) user.getContext()).isFinishing());
		c.pause().stop().destroy();
		MemoryWhiteListActivity again = Robolectric.buildActivity(MemoryWhiteListActivity.class).setup().get();
		idle();
		user = page(again, 0);
		row = user.getAdapter().getView(indexOf(user, "com.example.user"), null, user);
		assertEquals(View.VISIBLE, row.findViewById(R.id.app_select).getVisibility());

		// With no user apps the system apps still get their page.
		AppListManager.getInstance(app).getUserApps().clear();
		MemoryWhiteListActivity sysOnly = Robolectric.buildActivity(MemoryWhiteListActivity.class).setup().get();
		idle();
		assertEquals(1, sysOnly.pager.getAdapter().getCount());
		assertTrue(indexOf(page(sysOnly, 0), "com.example.sys") >= 0);
	}

	@Test
	public void realTimeListMarksStoredChoiceTapStoresBackBroadcasts() {
		// Stored type 6 is marked at list position 3 and position 1 is not; tapping position 1
		// then stores type 1.
		AppSettings.setRealTimeDataType(app, 6);
		// With flag_panel_show, back sends PANEL_SHOW after the data update; the exact list proves
		// nothing else was sent.
		Intent intent = new Intent(app, RealTimeDataActivity.class).putExtra("flag_panel_show", true);
		RealTimeDataActivity a = Robolectric.buildActivity(RealTimeDataActivity.class, intent).setup().get();
		ListView list = a.findViewById(R.id.real_time_data_list);
		assertEquals(RealTimeDataActivity.allItems.length, list.getCount());
		assertEquals(View.VISIBLE, list.getAdapter().getView(3, null, list).findViewById(R.id.real_time_data_item_selected).getVisibility());
		assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.real_time_data_item_selected).getVisibility());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(1, AppSettings.getRealTimeDataType(app));
		a.findViewById(R.id.controls_center_back).performClick();
		assertTrue(a.isFinishing());
		assertEquals(List.of("com.galnovio.control.ACTION_UPDATE_REALTIME_DATA", "com.galnovio.control.PANEL_SHOW"), broadcasts());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void chinaFooterStoresFifteenAndKeepsTypedCode() {
		// Under the zh-rCN qualifier the list gets one footer row past allItems, and the
		// stock-code box stays hidden until that row is chosen.
		RealTimeDataActivity a = Robolectric.buildActivity(RealTimeDataActivity.class).setup().get();
		ListView list = a.findViewById(R.id.real_time_data_list);
		int footer = RealTimeDataActivity.allItems.length;
		assertEquals(footer + 1, list.getCount());
		assertEquals(View.VISIBLE, a.footerView.getVisibility());
		assertEquals(View.GONE, a.chinaStockValue.getVisibility());
		list.performItemClick(a.footerView, footer, footer);
		// Choosing the footer stores type 15 and shows the code box.
		assertEquals(15, AppSettings.getRealTimeDataType(app));
		assertEquals(View.VISIBLE, a.chinaStockValue.getVisibility());
		a.chinaStockValue.setText("600519");
		// The typed code is saved on back and read into the box, shown, on the next start.
		a.onBackPressed();
		assertEquals("600519", StockSettings.getChinaStockValue(app));
		RealTimeDataActivity again = Robolectric.buildActivity(RealTimeDataActivity.class).setup().get();
		assertEquals(View.VISIBLE, again.chinaStockValue.getVisibility());
		assertEquals("600519", again.chinaStockValue.getText().toString());
	}
}
