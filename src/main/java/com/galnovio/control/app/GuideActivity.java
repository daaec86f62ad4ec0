/*
 * Records in static ControlPanel flags whether two companion packages are installed. On API 23 and
 * above, it then asks for the write-settings and overlay permissions before opening
 * SettingsActivity; below that it goes straight there. checkPermissions can open both system
 * screens at once. The two pending flags track which results are still outstanding, so denying one
 * does not finish the activity while the other screen is open. When a result comes back OK and
 * both permissions are held, goToSettings opens SettingsActivity and finishes. The page-change and
 * click callbacks are empty.
 */
package com.galnovio.control.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.galnovio.control.ControlPanel;

public class GuideActivity extends Activity implements OnPageChangeListener, OnClickListener{
	
	private boolean overlayPending = false;
	private boolean writeSettingsPending = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs full screen while the permission screens come and go.
		this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		
		ControlPanel.centerAppInstalled = isPackageInstalled(this, "com.galnovio.control.center");
		ControlPanel.centerNewAppInstalled = isPackageInstalled(this, "com.galnovio.control.centernew1");
		
		if (checkPermissions()) {
			goToSettings();
		} else {
			Toast.makeText(this, "iPanel need these permissions, pls enable it.", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * Returns false for a null or empty name without a query. Otherwise it returns true unless
	 * getApplicationInfo throws NameNotFoundException.
	 */
	private boolean isPackageInstalled(Context context, String packageName){
		boolean result = true;

		if(packageName == null || "".equals(packageName))
			return false;

		try{
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
		}catch(PackageManager.NameNotFoundException e){
			result = false;
		}

		return result;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		
	}
	
	/**
	 * On API 23 and above, each missing permission starts its system screen and sets its pending
	 * flag: request code 10011 for write settings, 10010 for overlay. It returns true only when
	 * both were already granted. If both are missing, both screens are started, the overlay one
	 * second.
	 */
	private boolean checkPermissions() {
		if (Build.VERSION.SDK_INT >= 23) {
			boolean permissionGranted = true;
			if (!Settings.System.canWrite(this)) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
				intent.setData(Uri.parse("package:" + getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityForResult(intent, 10011);
				permissionGranted = false;
				writeSettingsPending = true;
			}
			if (!Settings.canDrawOverlays(this)) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityForResult(intent, 10010);
				permissionGranted = false;
				overlayPending = true;
			}
			return permissionGranted;
		} else {
			return true;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Example: both permissions are missing and the write-settings screen returns cancelled
		// while the overlay result is still pending. The toast shows but the activity stays, and
		// the overlay result decides later.
		if (requestCode == 10011) {
			writeSettingsPending = false;
			// RESULT_OK alone does not open settings; both permissions are re-checked. If either
			// is still missing, nothing happens here and the activity waits for the other result.
			if (resultCode == RESULT_OK) {
				if (Build.VERSION.SDK_INT >= 23) {
					if (Settings.System.canWrite(this) && Settings.canDrawOverlays(this)) {
						goToSettings();
					}
				}
			} else {
				Toast.makeText(this, "iPanel need settings permissions, pls enable it.", Toast.LENGTH_SHORT).show();
				if (!overlayPending) {
					finish();
				}
			}
		} else if (requestCode == 10010) {
			overlayPending = false;
			if (resultCode == RESULT_OK) {
				if (Build.VERSION.SDK_INT >= 23) {
					if (Settings.System.canWrite(this) && Settings.canDrawOverlays(this)) {
						goToSettings();
					}
				}
			} else {
				// A denied overlay result finishes the activity only when no write-settings result
				// is still pending.
				if (!writeSettingsPending) {
					Toast.makeText(this, "iPanel need these permissions, pls enable it.", Toast.LENGTH_SHORT).show();
					if (!writeSettingsPending) {
						finish();
					}
				}
			}
		}
	}
	
	/**
	 * finish right after starting keeps this gate out of the back stack.
	 */
	private void goToSettings() {
		startActivity(new Intent(this, SettingsActivity.class));
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onClick(View v) {
		
	}
}
