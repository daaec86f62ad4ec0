/*
 * Hosts the two-page whitelist of user apps and system apps. It reads entries from the
 * AppListManager singleton and turns each list into PackageInfo objects plus parallel enabled
 * flags. For each page it starts an embedded AppListActivity through its own LocalActivityManager,
 * and that activity's decor view becomes a page of MemoryWhiteListViewPager through
 * TabPagerAdapter. The static instance field lets the embedded activities register through
 * setTabActivity so onBackPressed can finish them. It is set in onCreate before the lists load and
 * cleared in onDestroy.
 */
package com.galnovio.control.app;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.galnovio.control.AppEntry;
import com.galnovio.control.AppListManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MemoryWhiteListActivity extends Activity{
	private ImageView backButton;
	int selectedTab;
	Button userAppsButton, sysAppsButton;
	ImageView userAppIndicator,sysAppIndicator;
	/**
	 * Index order matches the tab ids passed to AppListActivity: 0 for user apps, 1 for system
	 * apps.
	 */
	static final String[] tabTitles = { "user apps", "sys apps" };
	MemoryWhiteListViewPager pager;
	private AppListManager appListManager;
	private LocalActivityManager userActivityManager;
	private LocalActivityManager sysActivityManager;
	private List<View> pageViews;
	
	private Activity userActivity;
	private Activity sysActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set before loadAppLists, because the embedded AppListActivity instances call
		// setTabActivity when they are created there.
		instance = this;
		
		setContentView(R.layout.memory_white_list);
		
		backButton = (ImageView)findViewById(R.id.controls_center_back);
		backButton.setOnClickListener(new WhiteListBackListener(this));
		
		// Each manager receives dispatchCreate with the saved state before any activity is started
		// in it.
		userActivityManager =new LocalActivityManager(this, true);   
		userActivityManager.dispatchCreate(savedInstanceState);   
		sysActivityManager =new LocalActivityManager(this, true);   
		sysActivityManager.dispatchCreate(savedInstanceState);   
		
		userAppsButton = (Button) findViewById(R.id.user_apps_btn);
		sysAppsButton = (Button) findViewById(R.id.sys_apps_btn);
		TabClickListener listener = new TabClickListener(this, this);
		userAppsButton.setOnClickListener(listener);
		sysAppsButton.setOnClickListener(listener);
		
		userAppsButton.setTextColor(getResources().getColor(R.color.text_selected));
		sysAppsButton.setTextColor(getResources().getColor(R.color.text_normal));  
		// The user tab starts selected: its text uses the selected colour and the system-tab
		// indicator is hidden.
		selectedTab=0;
		
		userAppIndicator = (ImageView) findViewById(R.id.user_app_indicator);
		sysAppIndicator = (ImageView) findViewById(R.id.sys_app_indicator);
		sysAppIndicator.setVisibility(View.GONE);
		appListManager  = AppListManager.getInstance(this);
		loadAppLists();
		
	}
	
	private static MemoryWhiteListActivity instance = null;
	
	/**
	 * Ignored when no host instance exists. A tabId of 0 fills the user slot and any other value
	 * fills the system slot.
	 */
	public static void setTabActivity(int tabId, Activity activity) {
		if(instance != null) {
			if(tabId == 0) {
				instance.userActivity = activity;
			} else {
				instance.sysActivity = activity;
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Cleared first, so registrations that arrive during teardown are dropped.
		instance = null;
		super.onDestroy();
		userActivityManager.dispatchDestroy(isFinishing());
		sysActivityManager.dispatchDestroy(isFinishing());
		appListManager.release();
	}
	
	/**
	 * Default back handling does not end the embedded activities, so each registered one is
	 * finished here unless it is already finishing.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(userActivity != null && !userActivity.isFinishing()) {
			userActivity.finish();
		}
		if(sysActivity != null && !sysActivity.isFinishing()) {
			sysActivity.finish();
		}
	}
	
	private View createUserAppView(ArrayList<PackageInfo> list, boolean[] enabled) {

		final Intent intent = new Intent(this, AppListActivity.class);
		intent.putExtra("id", 0);
		intent.putParcelableArrayListExtra("appslist",list);
		intent.putExtra("enabledArray", enabled);
	    // The ids "user" and "sys" name the embedded activities within their managers; the
	    // returned decor view is the page content.
	    return userActivityManager.startActivity("user",intent).getDecorView();
	}
	
	private View createSysAppView(ArrayList<PackageInfo> list, boolean[] enabled) {
		final Intent intent = new Intent(this, AppListActivity.class);
		intent.putExtra("id", 1);
		intent.putParcelableArrayListExtra("appslist",list);
		intent.putExtra("enabledArray", enabled);
	    return sysActivityManager.startActivity("sys",intent).getDecorView();
	}
	
	/**
	 * Adds nothing to the pager until the manager reports it has loaded. An empty list gets no
	 * page, so pageViews holds zero to two views. For example, no user apps and five system apps
	 * give one page, holding the system list at index 0.
	 */
	private void loadAppLists(){  
	    pager = (MemoryWhiteListViewPager) findViewById(R.id.pager);
	    pageViews = new ArrayList<View>(2);
	    
		if(appListManager.isLoaded()) { 
				LinkedList<AppEntry> userapps = appListManager.getUserApps();
				Log.d("whitelist", "userapps.size()=" + userapps.size());
				if(userapps != null && userapps.size()>0) {
					int i=0;
					// i advances with each entry so enabled[i] stays aligned with list.get(i).
					boolean[] enabled = new boolean[userapps.size()];
					ArrayList<PackageInfo> list = new ArrayList<PackageInfo>();
					for(AppEntry userApp: userapps){
						list.add(userApp.packageInfo);
						enabled[i] = userApp.enabled;
						i++;
					}
					View view = createUserAppView(list, enabled);
					if(pageViews.size()>0) {
						pageViews.set(0, view);
					} else {
						pageViews.add(0, view);
					}
				}
				LinkedList<AppEntry> sysapps = appListManager.getSysApps();
				Log.d("whitelist", "sysapps.size()=" + sysapps.size());
				if(sysapps != null && sysapps.size()>0) {
					int j=0;
					boolean[] enabled = new boolean[sysapps.size()];
					ArrayList<PackageInfo> list = new ArrayList<PackageInfo>();
					for(AppEntry sysApp: sysapps){
						list.add(sysApp.packageInfo);
						enabled[j] = sysApp.enabled;
						j++;
					}
					View view = createSysAppView(list, enabled);
					if(pageViews.size()>1) {
						pageViews.set(1, view);
					} else {
						pageViews.add(view);
					}
				}
			// The adapter is both the pager's data source and its page-change listener.
			TabPagerAdapter adapter = new TabPagerAdapter(this, pageViews);
		    pager.setAdapter(adapter);
		    pager.setOnPageChangeListener(adapter);
		}
	}
}
