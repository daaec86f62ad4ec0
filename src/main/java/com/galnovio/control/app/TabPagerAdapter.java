/*
 * Gives the white list pager a fixed list of ready-made page views. As its page listener, it also
 * keeps the activity's selected tab and the two tab buttons in step with the page shown. Pages are
 * added to and removed from the container as they are; nothing is inflated here.
 */
package com.galnovio.control.app;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the white list (the tab activities' window views); when a page is shown, its tab
 * button takes the selected colour and its indicator shows.
 */
class TabPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

	final MemoryWhiteListActivity activity;
	private final List<View> pageViews;

	TabPagerAdapter(MemoryWhiteListActivity activity, List<View> pageViews) {
		this.activity = activity;
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key is the view itself, as returned by instantiateItem.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pageViews.get(position);
		// The same view object is reused each time. Adding it while it still has a parent throws,
		// so destroyItem must have removed it before the pager asks for it again.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void onPageSelected(int position) {
		// Stored on the activity so other code there can read which tab is current.
		activity.selectedTab = position;
		int selected = activity.getResources().getColor(R.color.text_selected);
		int normal = activity.getResources().getColor(R.color.text_normal);
		// There are only two tabs: position 0 is user apps, and any other position counts as
		// system apps. For example, position 1 gives the system button the selected colour and
		// shows only its indicator.
		activity.userAppsButton.setTextColor(position == 0 ? selected : normal);
		activity.sysAppsButton.setTextColor(position == 0 ? normal : selected);
		activity.userAppIndicator.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		activity.sysAppIndicator.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
