/*
 * Holds the favorites and recently-visited star lists as the two pages of a ViewPager, kept in
 * step with a ScrollableTabGroup. onAction and onComplete are passed on to whichever list is
 * current. Selecting a page updates currentView, calls onAction on that list and moves the tab.
 * Changing the tab moves the pager only when its item differs, which skips repeated moves between
 * the two widgets.
 */
package com.rallerex.activity.widget.main.page;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.rallerex.activity.R;
import com.rallerex.activity.activity.ActionListener;
import com.rallerex.activity.activity.CompletionListener;
import com.rallerex.activity.widget.ScrollableTabGroup;
import com.rallerex.activity.widget.main.MyFavStarListView;
import com.rallerex.activity.widget.main.MyRecentlyStarListView;
import com.xiuba.lib.ui.adapter.ListPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** 左侧导航的我的收藏 */
public class MyStarPage extends LinearLayout implements ViewPager.OnPageChangeListener, ActionListener,
		CompletionListener, ScrollableTabGroup.OnTabChangedListener {

	private MyFavStarListView favStarList;
	private MyRecentlyStarListView recentlyStarList;
	private ViewPager pager;
	private ScrollableTabGroup tabGroup;
	/**
	 * The page that receives onAction and onComplete. It starts as the favorites list, before any
	 * page is selected.
	 */
	private View currentView;

	public MyStarPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void onAction() {
		if (currentView instanceof ActionListener) {
			((ActionListener) currentView).onAction();
		}
	}

	@Override
	public final void onComplete() {
		if (currentView instanceof CompletionListener) {
			((CompletionListener) currentView).onComplete();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		favStarList = new MyFavStarListView(getContext());
		currentView = favStarList;
		recentlyStarList = new MyRecentlyStarListView(getContext());
		// The list order gives the tab positions: 0 is favorites, 1 is recently visited.
		List<View> pages = new ArrayList<View>();
		pages.add(favStarList);
		pages.add(recentlyStarList);
		pager = (ViewPager) findViewById(R.id.my_star_page_container);
		pager.setAdapter(new ListPagerAdapter<>(pages));
		pager.setOnPageChangeListener(this);
		tabGroup = (ScrollableTabGroup) findViewById(R.id.my_star_navigation);
		tabGroup.setOnTabChangedListener(this);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {

		// For a position other than 0 or 1, currentView keeps its value, but the tab index is
		// still set.
		if (position == 0) {
			currentView = favStarList;
		} else if (position == 1) {
			currentView = recentlyStarList;
		}
		// Every page selection refreshes the newly shown list through onAction.
		if (currentView instanceof ActionListener) {
			((ActionListener) currentView).onAction();
		}
		tabGroup.setSelectedIndex(position);
	}

	@Override
	public void onTabChanged(ScrollableTabGroup group, View v, int position) {
		if (pager.getCurrentItem() != position) {
			pager.setCurrentItem(position);
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

}
