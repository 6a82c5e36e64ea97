/*
 * Square page: a banner above a ViewPager of five room and star lists, kept in step with a
 * ScrollableTabGroup. onAction and onComplete are first passed on to the current list, and then
 * the banner is refreshed. Selecting a page syncs the tab, makes the page at that index current,
 * and calls onAction, so both that list and the banner reload. A tab change moves the pager only
 * when the item differs.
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
import com.rallerex.activity.widget.main.BannerView;
import com.rallerex.activity.widget.main.MyFavStarListView;
import com.rallerex.activity.widget.main.MyRecentlyStarListView;
import com.rallerex.activity.widget.main.RoomListView;
import com.xiuba.lib.constants.type.RoomListType;
import com.xiuba.lib.ui.adapter.ListPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** 广场 */
public class PlazaPage extends LinearLayout implements ViewPager.OnPageChangeListener, ActionListener, CompletionListener, ScrollableTabGroup.OnTabChangedListener {


	private ViewPager pager;
	private ScrollableTabGroup tabGroup;
	private List<View> pages;
	private BannerView banner;
	/**
	 * The page that receives onAction and onComplete. It is the all-rooms list from inflation
	 * until a page is selected.
	 */
	private View currentView;

	public PlazaPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Created here rather than in onFinishInflate, and refreshed together with the current
		// page by onAction and onComplete.
		banner = new BannerView(getContext());
	}


	@Override
	public final void onAction() {
		if (currentView instanceof ActionListener) {
			((ActionListener) currentView).onAction();
		}

		if (banner != null) {
		    banner.refresh();
		}
	}

	@Override
	public final void onComplete() {
		if (currentView instanceof CompletionListener) {
			((CompletionListener) currentView).onComplete();
		}

		if (banner != null) {
			banner.refresh();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Index 0 makes the banner the first child, ahead of the inflated pager and tabs.
		addView(banner, 0);

		pages = new ArrayList<View>();
		
		RoomListView allRoom = new RoomListView(getContext(), (byte) 0);
		allRoom.setListType(RoomListType.ALL);
		currentView = allRoom;

		RoomListView recommend = new RoomListView(getContext());
		recommend.setListType(RoomListType.RECOMMEND);

		RoomListView starRank = new RoomListView(getContext());
		starRank.setListType(RoomListType.ALL_RANK_STAR);

		MyFavStarListView favStar = new MyFavStarListView(getContext());
		
		MyRecentlyStarListView recentlyStar = new MyRecentlyStarListView(getContext());

		// This order maps tab positions to lists: 0 all rooms, 1 recommend, 2 star rank, 3
		// favorites, 4 recently visited.
		pages.add(allRoom);
		pages.add(recommend);
		pages.add(starRank);
		pages.add(favStar);
		pages.add(recentlyStar);

		pager = (ViewPager) findViewById(R.id.id_main_page_pager);
		pager.setAdapter(new ListPagerAdapter<>(pages));
		pager.setOnPageChangeListener(this);
		tabGroup = (ScrollableTabGroup) findViewById(R.id.star_navigation);
		tabGroup.setOnTabChangedListener(this);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		if (tabGroup.getSelectedIndex() != position) {
			tabGroup.setSelectedIndex(position);
		}
		// pages.get throws for a position outside 0 to 4.
		currentView = pages.get(position);
		// For example, selecting position 2 highlights tab 2, makes the star-rank list current,
		// and refreshes it and the banner.
		onAction();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}


	@Override
	public void onTabChanged(ScrollableTabGroup group, View v, int position) {
	    if (pager.getCurrentItem() != position) {
            pager.setCurrentItem(position);
        }
	}
}
