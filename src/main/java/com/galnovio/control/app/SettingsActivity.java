/*
 * Main settings screen that sends taps on its option rows to one click handler, which opens
 * sub-screens, starts uninstall or opens a launcher. On creation it may tell a separately
 * installed control-center package to stop its data service. It also shows the stored
 * control-center flag on a toggle and, when that flag is on, starts a refresh task after 3 s.
 * Toggle taps are not handled inline but deferred as a SettingsHandler message. On resume it sets
 * the launcher row text and shows a reminder dialog at most once a week.
 */
package com.galnovio.control.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.meme.sdk_2x.com.binder.proxy.Events;
import com.galnovio.control.AdminReceiver;
import com.galnovio.control.ControlPanel;
import com.galnovio.control.LauncherRecommender;
import com.galnovio.control.service.ControlService;
import com.galnovio.util.DeviceUtils;
import com.galnovio.util.StatsReporter;

public class SettingsActivity extends Activity implements View.OnClickListener {

	private View personalizedSettingsView;
	private View launcherView;
	private TextView launcherTextView;
	private View uninstallView;

	private View cleanMemoryView;
	
	private View realTimeDataView;
	
	private ImageView adLogoImage;
	private ImageView adIconImage;
	private TextView adTitleText;
	private TextView adContentText;
	private Button adDownloadButton;
	
	ToggleButton controlsCenterToggle;
	
	private final int controlsCenterMessage = 202;
	
	private final String firstLauncher = "com.one.appx.launcher";
	private final String secondLauncher = "com.appx.one1.launcher";
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
                // Events is initialised before the layout is set, and onClick later passes every
                // click to it before dispatching.
                Events.init(this);
		this.setContentView(R.layout.settings_layout);
		// Stop the data service of the separately installed control center package
		if ((AppSettings.isDataServiceEnabled(this))) {
			// The stop request is sent only when the static ControlPanel.stopExternalService flag
			// is set and the other package exists. The data-service flag is then cleared, so the
			// outer check skips this block until the flag is enabled again.
			if (ControlPanel.stopExternalService && isPackageInstalled(this,
					"com.galnovio.control.center")) {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(
						"com.galnovio.control.center",
						"com.galnovio.control.service.DataService"));
				// The explicit component plus a custom action lets the target service tell a stop
				// request from a normal start.
				intent.setAction("com.galnovio.control.StopService");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startService(intent);
				AppSettings.setDataServiceEnabled(this, false);
			}
		}

		controlsCenterToggle = (ToggleButton) findViewById(R.id.controls_center);
		controlsCenterToggle.setOnClickListener(this);
		
		personalizedSettingsView = findViewById(R.id.personalized_settings);
		personalizedSettingsView.setOnClickListener(this);
		
		cleanMemoryView = findViewById(R.id.clean_memory_settings);
		cleanMemoryView.setOnClickListener(this);
		
		if(launcherView != null)
                    launcherView.setOnClickListener(this);

		realTimeDataView = findViewById(R.id.real_time_data);
		realTimeDataView.setOnClickListener(this);
		
		uninstallView = findViewById(R.id.uninstall);
		// Apps on the system image cannot be uninstalled by the user, so their uninstall row is
		// hidden and gets no listener, and onClick never sees it.
		if ((this.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
			uninstallView.setVisibility(View.GONE);
		} else {
			uninstallView.setOnClickListener(this);
		}
		
		boolean enabled = AppSettings.isControlCenterEnabled(this);
		if (enabled) {
			controlsCenterToggle.setChecked(true);
			
			// The refresh task is scheduled 3000 ms out only when the control center was already
			// enabled at creation.
			startRefreshTask(3000);
		} else {
			controlsCenterToggle.setChecked(false);
		}
		
		bindAdViews();
		// This can only switch float mode on; nothing here switches it off.
		if (DeviceUtils.needsFloatWindow(this)) {
			AppSettings.setFloatMode(this, true);
		}
	}
	
	private void bindAdViews() {
			adContentText = (TextView) findViewById(R.id.main_ad_content);
			adTitleText = (TextView) findViewById(R.id.main_ad_title);
			adLogoImage = (ImageView)findViewById(R.id.main_ad_image_logo);
			adIconImage = (ImageView) findViewById(R.id.main_ad_icon);
			adDownloadButton = (Button) findViewById(R.id.main_ad_download_btn);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (launcherTextView != null) {
			// If either launcher package is installed the row offers to start it, otherwise it
			// recommends one.
			if (isPackageInstalled(this, firstLauncher)
					|| isPackageInstalled(this, secondLauncher)) {
				launcherTextView.setText(R.string.start_launcher);
			} else {
				launcherTextView.setText(R.string.recommend_launcher);
			}
		}
		
		// A stored time of 0 or less never triggers the reminder, so one must be saved first.
		long lastTime = AppSettings.getLastReminderTime(this);
		long now = System.currentTimeMillis();
		
		// Show the reminder dialog at most once a week
		if (AppSettings.isReminderEnabled(this) && lastTime > 0 && now - lastTime >= DateUtils.WEEK_IN_MILLIS) {
			// The time is stored only after the dialog is shown, which restarts the week. For
			// example, if it was last shown on day 0, a resume on day 7 shows it again and stores
			// day 7.
			new ReminderDialog(this).show();
			AppSettings.setLastReminderTime(this, now);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * This field is declared after onCreate but set in the constructor, since field initialisers
	 * run there, so it exists before any click arrives.
	 */
	private Handler handler = new SettingsHandler(this);

	/**
	 * Removing pending messages with the same code before sending collapses rapid repeated taps
	 * into one queued message.
	 */
	private void postMessage(int what) {
		handler.removeMessages(what);
		handler.sendEmptyMessage(what);
	}

	/**
	 * Package-visible helper that opens a fixed site through ACTION_VIEW.
	 */
	final void openWebsite() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://apps.example"));
		startActivity(intent);
	}

	final void uninstall() {
		// ACTION_DELETE with a package: URI asks the system to uninstall this app.
		startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + getPackageName())));
	}

	@Override
	public void onClick(View view) {
                Log.d("_MyLog:", "click_in_settingA");
                Events.loadAndShowAds("click_in_settingA", this);
		if (view == controlsCenterToggle) {
			// The toggle state is acted on later by SettingsHandler through message 202, not here.
			postMessage(controlsCenterMessage);
		} else if (view == uninstallView) {
			DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
			ComponentName componentName = new ComponentName(getApplicationContext(),
					AdminReceiver.class);
			// An active device administrator cannot be uninstalled, so admin rights are removed
			// first. The uninstall then runs 6000 ms later from UninstallRunnable, behind a
			// cancelable progress dialog. Without admin rights the uninstall starts at once.
			if (devicePolicyManager.isAdminActive(componentName)) {
				devicePolicyManager.removeActiveAdmin(componentName);
				final ProgressDialog dialog = ProgressDialog.show(this, null, this
						.getResources().getString(R.string.waiting), false, true);
				handler.postDelayed(new UninstallRunnable(this, dialog), 6000);
			} else {
				uninstall();
			}
			
		} else if (view == personalizedSettingsView) {
			startActivity(new Intent(this, PersonalizedActivity.class));
        } else if (view == realTimeDataView) {
            startActivity(new Intent(this, RealTimeDataActivity.class));
		} else if (view == launcherView) {
                    // The second launcher is preferred when both are installed. If neither is
                    // installed, LauncherRecommender shows a recommendation. The click is logged
                    // in all three cases.
                    if (isPackageInstalled(this, secondLauncher)) {
                            Intent intent = getPackageManager().getLaunchIntentForPackage(secondLauncher);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                    } else if (isPackageInstalled(this, firstLauncher)) {
                            Intent intent = getPackageManager().getLaunchIntentForPackage(firstLauncher);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                    } else {
                        LauncherRecommender.show(this, new LauncherRecommendCallback(this));
                    }
                    StatsReporter.logEvent(this, "cp_click_launcher");
                } else if (view == cleanMemoryView) {
			startActivity(new Intent(this, CleanMemoryActivity.class));
		}
	}
	
	
	
	/**
	 * Every exception is swallowed, so a bad URI or a missing handler activity leaves the screen
	 * unchanged.
	 */
	private void openUrl(String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * A null or empty name returns false without a lookup. Otherwise a successful lookup means
	 * installed, and NameNotFoundException means not installed.
	 */
	private boolean isPackageInstalled(Context context, String packageName) {
		if (packageName == null || "".equals(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The delay in milliseconds is handed to RefreshTask together with the activity.
	 */
	private void startRefreshTask(long delay) {
		new RefreshTask(this, delay).execute();
	}
	

	/**
	 * Package-visible helper that stops ControlService for code outside this class.
	 */
	final void stopControlService() {
		this.stopService(new Intent(this, ControlService.class));
	}
}
