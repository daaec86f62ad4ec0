/*
 * Screen for choosing which real-time data to show. RealTimeDataAdapter lists the rows and
 * RealTimeItemClickListener handles picks. When the China stock setting is on, a footer with a
 * code field is added. onResume shows and fills that field only for type 15. On back, the field's
 * text is saved and ACTION_UPDATE_REALTIME_DATA is broadcast, plus PANEL_SHOW when the activity
 * was launched with flag_panel_show. Window flags let it appear over the keyguard.
 */
package com.galnovio.control.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovio.util.StockSettings;

public class RealTimeDataActivity extends Activity {
	private ListView listView;
	RealTimeDataAdapter adapter;
	private Boolean flagPanelShow;
	
	/**
	 * Each row is {title string, data type id, icon}, and the basic set repeats the first two rows
	 * of allItems. Type ids are not in row order (for example, row 2 is type 11 and row 3 is type
	 * 6), so a type must be found through the second column, not the row index.
	 */
	public static final int [][] basicItems = {
		{R.string.title_no_data, 0, R.drawable.realtime_nodata},
		{R.string.title_flow, 1, R.drawable.realtime_flow}
	};
	
	public static final int [][] allItems = {
		{R.string.title_no_data, 0, R.drawable.realtime_nodata},
		{R.string.title_flow, 1, R.drawable.realtime_flow},
		{R.string.title_hsi_index, 11, R.drawable.realtime_stock},
		{R.string.title_dji_index, 6, R.drawable.realtime_stock},
		{R.string.title_ixic_index, 7, R.drawable.realtime_stock},
		{R.string.title_gspc_index, 8, R.drawable.realtime_stock},
		{R.string.title_n225_index, 9, R.drawable.realtime_stock},
		{R.string.title_fchi_index, 12, R.drawable.realtime_stock},
		{R.string.title_ftse_index, 13, R.drawable.realtime_stock},
		{R.string.title_gdaxi_index, 14, R.drawable.realtime_stock},
		{R.string.title_twii_index, 10, R.drawable.realtime_stock}
	};

	TextView chinaStockValue;
	View footerView;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window is shown over the keyguard, turns the screen on and keeps it on while this
		// screen is up.
		this.getWindow().addFlags(
	                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
		                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
		                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.real_time_data_activty);
		
		flagPanelShow = getIntent().getBooleanExtra("flag_panel_show", false);
		
		findViewById(R.id.controls_center_back).setOnClickListener(new RealTimeBackListener(this));
		
		listView = (ListView)this.findViewById(R.id.real_time_data_list);
		
		footerView = getLayoutInflater().inflate(R.layout.real_time_data_footer, null);

		chinaStockValue = (TextView)footerView.findViewById(R.id.china_stock_value);

		// The footer is decided once at creation, so a later change to the setting takes effect
		// only when the activity is created again.
		if(StockSettings.isChinaStockEnabled(this)){
			listView.addFooterView(footerView);
		}

		adapter = new RealTimeDataAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new RealTimeItemClickListener(this));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The text is saved whether or not the field is currently visible.
		StockSettings.setChinaStockValue(this, chinaStockValue.getText().toString());
		sendBroadcast(new Intent("com.galnovio.control.ACTION_UPDATE_REALTIME_DATA"));
		if(flagPanelShow) {
			sendBroadcast(new Intent("com.galnovio.control.PANEL_SHOW"));
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();

		// The footer's code field is visible only when the China stock setting is on and the
		// real-time data type is 15; the footer itself stays, so type 15 can be chosen.
		if(StockSettings.isChinaStockEnabled(this) && AppSettings.getRealTimeDataType(this) == 15){
			chinaStockValue.setVisibility(View.VISIBLE);
			chinaStockValue.setText(StockSettings.getChinaStockValue(this));
		}else{
			chinaStockValue.setVisibility(View.GONE);
		}
	}
}
