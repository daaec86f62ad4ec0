/*
 * Shows one tab's list of packages and their on/off flags inside the memory whitelist screen.
 * MemoryWhiteListActivity starts it through a LocalActivityManager with an intent carrying "id",
 * "appslist" and "enabledArray". handleIntent reads these on creation and on each new intent and
 * binds them to an AppListAdapter. When binding succeeds, it registers this activity with the host
 * under its tab id, so the host can finish it on back.
 */
package com.galnovio.control.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

public class AppListActivity extends Activity{

	private int listId;
	private ListView listView;
	AppListAdapter adapter;
	private ArrayList<PackageInfo> packageList;
	private boolean[] enabledArray;
	Context context;
	PackageManager packageManager;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.running_app_list);
		
		context = this.getApplicationContext();
		listView = (ListView)this.findViewById(R.id.app_list);
		// On API 10 and below, the list's scroll cache colour is made transparent so the layout
		// background shows through while scrolling.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			listView.setCacheColorHint(Color.TRANSPARENT);
		}
		packageManager = getPackageManager();
		
		handleIntent(getIntent());
	}

	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onPause(){
		super.onPause();
	}
	
	/**
	 * Binds only when both arguments are non-null; otherwise it returns false and leaves the
	 * adapter, listener and fields as they were. The two are treated as parallel: enabled[i]
	 * belongs to list.get(i).
	 */
	public boolean bindAppList(ArrayList<PackageInfo> list, boolean[] enabled) {
		if(list != null && enabled !=null) {
			adapter = new AppListAdapter(this, list, enabled);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AppListItemClickListener(this));
			packageList = list;
			enabledArray = enabled;
			return true;
		}
		return false;
	}

	private void handleIntent(Intent intent){
		// A missing "id" extra falls back to 0, which the host treats as the user-apps tab.
		int id = intent.getIntExtra("id",0);
		ArrayList<PackageInfo> list =intent.getParcelableArrayListExtra("appslist");
		boolean[] enabled = intent.getBooleanArrayExtra("enabledArray");
		// listId and the host registration change only when binding succeeded.
		if(bindAppList(list, enabled)) {
			listId = id;
			MemoryWhiteListActivity.setTabActivity(id, this);
		}
	}
	
}
