/*
 * Rank page: four rank views in a ViewPager, kept in step with a ScrollableTabGroup. onAction and
 * onComplete are passed on to the current view. While attached to a window, it listens on
 * DataCenter for RANK_ID_CHANGED and passes the new id to the current view. Each page selection is
 * reported to an optional OnPageIndexListener.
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
import com.rallerex.activity.widget.RankIdReceiver;
import com.rallerex.activity.widget.ScrollableTabGroup;
import com.rallerex.activity.widget.TabSelectable;
import com.rallerex.activity.widget.main.GiftRankView;
import com.rallerex.activity.widget.main.StarRankView;
import com.rallerex.activity.widget.main.WealthRankView;
import com.rallerex.activity.widget.main.WonderGiftListView;
import com.xiuba.lib.config.type.RankType;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataChangeListener;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.data.DataKeys;
import com.xiuba.lib.ui.adapter.ListPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** 排行榜 */
public class RankPage extends LinearLayout implements ViewPager.OnPageChangeListener, ActionListener,
		CompletionListener, ScrollableTabGroup.OnTabChangedListener, DataChangeListener {

	private ViewPager pager;
	private ScrollableTabGroup tabGroup;
	private StarRankView starRankView;
	private WealthRankView wealthRankView;
	private GiftRankView giftRankView;
	private WonderGiftListView wonderGiftListView;
	/**
	 * Starts as the star rank view and is changed only by onPageSelected.
	 */
	private View currentView;

	public RankPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void onAction() {
		if (currentView instanceof ActionListener) {
			((ActionListener) currentView).onAction();
		}
	}

	/**
	 * Optional. onPageSelected checks it for null.
	 */
	private OnPageIndexListener pageIndexListener;

	public final void setPageIndexListener(OnPageIndexListener pageIndexListener) {
		this.pageIndexListener = pageIndexListener;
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

		starRankView = new StarRankView(getContext());
		starRankView.setRankType(RankType.RANK_STAR_TOP);

		wealthRankView = new WealthRankView(getContext());

		giftRankView = new GiftRankView(getContext());
		
		wonderGiftListView = new WonderGiftListView(getContext());
		
		currentView = starRankView;
		// The pager holds four pages: 0 star, 1 wealth, 2 gift, 3 wonder gift.
		List<View> pages = new ArrayList<View>();
		pages.add(starRankView);
		pages.add(wealthRankView);
		pages.add(giftRankView);
		pages.add(wonderGiftListView);

		pager = (ViewPager) findViewById(R.id.id_main_page_pager);
		pager.setAdapter(new ListPagerAdapter<>(pages));
		pager.setOnPageChangeListener(this);
		tabGroup = (ScrollableTabGroup) findViewById(R.id.rank_navigation);
		tabGroup.setOnTabChangedListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Pairs with the unregister in onDetachedFromWindow, so rank id events are handled only
		// while the page is attached.
		DataCenter.getInstance().register(DataEvent.RANK_ID_CHANGED, this, DataKeys.getDefault());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		DataCenter.getInstance().unregister(this);
	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// 0 and any position outside 1 to 3 fall to the star rank view.
		switch (position) {
		case 1:
			currentView = wealthRankView;
			break;
		case 2:
			currentView = giftRankView;
			break;
		case 3:
			currentView = wonderGiftListView;
			break;
		default:
			currentView = starRankView;
			break;
		}

		// Order of steps: sync the tab, refresh the new view, then notify the listener. For
		// example, position 2 makes the gift view current, highlights tab 2, calls onAction on the
		// gift view, and passes 2 to the listener.
		tabGroup.setSelectedIndex(position);
		onAction();
		if (pageIndexListener != null) {
			pageIndexListener.onPageIndexChanged(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onTabChanged(ScrollableTabGroup group, View v, int position) {
		// Skipping the current item avoids a second, redundant onPageSelected pass.
		if (pager.getCurrentItem() != position) {
			pager.setCurrentItem(position);
		}
	}

	/**
	 * Receives the pager index passed to onPageSelected, in 0 to 3 for the four pages.
	 */
	public static interface OnPageIndexListener {
		public void onPageIndexChanged(int page);
	}

	@Override
	public void onDataChanged(DataEvent event, Object data) {
		// A rank id change reaches only the page shown now: a RankIdReceiver takes it as its rank id,
		// a TabSelectable as the list it shows.
		// The data must be a non-null Integer, or the cast or unboxing throws.
		if (DataEvent.RANK_ID_CHANGED.equals(event)) {
			// A view that is neither a RankIdReceiver nor a TabSelectable ignores the event.
			if (currentView instanceof RankIdReceiver) {
				((RankIdReceiver) currentView).setRankId((Integer) data);
			} else if (currentView instanceof TabSelectable) {
				((TabSelectable) currentView).selectList((Integer) data);
			}
		}
	}

}
