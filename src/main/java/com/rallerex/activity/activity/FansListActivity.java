/*
 * Hosts a fans-list pager for the room id from the intent, or 0 when it is absent, and keeps it in
 * step with a scrollable tab bar. A page swipe selects the matching tab, and a tab tap moves the
 * pager.
 */
package com.rallerex.activity.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.rallerex.activity.R;
import com.rallerex.activity.widget.FansListViewPager;
import com.rallerex.activity.widget.ScrollableTabGroup;
import com.xiuba.lib.ui.BaseSlideClosableActivity;

public class FansListActivity extends BaseSlideClosableActivity implements
		ScrollableTabGroup.OnTabChangedListener, ViewPager.OnPageChangeListener {
	private FansListViewPager mViewPager;
	private ScrollableTabGroup mTabGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fans_rank);
		mViewPager = (FansListViewPager) findViewById(R.id.fans_list_pager);
		mViewPager.initPages(getIntent().getLongExtra("room_id", 0));
		mViewPager.setOnPageChangeListener(this);
		mTabGroup = (ScrollableTabGroup) findViewById(R.id.fans_list_navigation);
		mTabGroup.setOnTabChangedListener(this);
	}

	/**
	 * Only page selection matters for the tabs; scroll state and offsets are ignored.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		mTabGroup.setSelectedIndex(position);
	}

	@Override
	public void onTabChanged(ScrollableTabGroup scrollableTabGroup, View tabView,
			int position) {
		// The check skips a redundant setCurrentItem when the tab change was itself caused by a
		// swipe through onPageSelected.
		if (mViewPager.getCurrentItem() != position) {
			mViewPager.setCurrentItem(position);
		}
	}
}
