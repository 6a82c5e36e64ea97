/*
 * Three-page pager holding the room's audience list, the monthly fan ranking and the total fan
 * ranking. initPages must be called before use: it builds and loads each page for the target id,
 * installs its own page listener and subscribes to CLICK_TO_SWITCH_FANS so other components can
 * switch pages by index. On each selection the chosen page shows loading if it is empty and
 * refreshes. FANS_PAGE_CHANGE is then broadcast with the page index, and the callback is forwarded
 * to any listener set from outside.
 */
package com.rallerex.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.rallerex.activity.R;
import com.rallerex.activity.widget.live.center.AudienceListView;
import com.xiuba.lib.config.type.RankType;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataChangeListener;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.data.DataKeys;
import com.xiuba.lib.ui.adapter.ListPagerAdapter;
import com.xiuba.lib.widget.NestedViewPager;

import java.util.ArrayList;
import java.util.List;

public class FansListViewPager extends NestedViewPager implements DataChangeListener {

	public FansListViewPager(Context context) {
		super(context);
	}
	public FansListViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private AudienceListView audienceList;  //观众列表
	private FansRankListView monthRankList;     //粉丝月榜
	private FansRankListView totalRankList;     //粉丝总榜

	/** 开始初始化 */
	public final void initPages(long targetId) {
		
		audienceList = new AudienceListView(getContext());    //观众列表
		audienceList.setEmptyText(R.string.no_audience_live);
		audienceList.setRoomId(targetId);
		audienceList.refresh();
		audienceList.initLoad();
		audienceList.loadAudience();
		
		monthRankList = new FansRankListView(getContext());  //粉丝月榜
		monthRankList.setEmptyText(R.string.no_fans_month);
		monthRankList.setRankArgs(RankType.MONTH, targetId);
		monthRankList.startRefresh();
		monthRankList.initLoad();
		
		totalRankList = new FansRankListView(getContext()); //粉丝总榜
		totalRankList.setEmptyText(R.string.no_fans_total);
		totalRankList.setRankArgs(RankType.TOTAL, targetId);
		totalRankList.startRefresh();
		totalRankList.initLoad();
		
		/** 添加到实现类list */
		List<View> pages = new ArrayList<View>();  //带观众列表和粉丝排行列表
		pages.add(audienceList);
		pages.add(monthRankList);
		pages.add(totalRankList);
		setAdapter(new ListPagerAdapter(pages));
		
		// PageListener forwards each callback to the stored external listener, so outside
		// listeners still get every event after this call.
		super.setOnPageChangeListener(new PageListener());   //本类的setOnPageChangeListener只保存外部监听
		
		DataCenter.getInstance().register(DataEvent.CLICK_TO_SWITCH_FANS, this, DataKeys.getDefault());
	}
	@Override
	public void onDataChanged(DataEvent event, Object data) {
		if (DataEvent.CLICK_TO_SWITCH_FANS.equals(event)) {
			// data must be an Integer page index; another type throws ClassCastException, and null
			// throws NullPointerException on unboxing.
			int page = (Integer) data;
			if (page != getCurrentItem()) {
				setCurrentItem(page);
			}
		}
	}
	
	/**
	 * External listener stored by the override; it stays null until set, and each forwarding call
	 * checks it for null.
	 */
	private OnPageChangeListener pageChangeListener;
	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	private final class PageListener implements OnPageChangeListener {
		@Override
		public final void onPageScrollStateChanged(int state) {
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}
		@Override
		public final void onPageScrolled(int arg0, float arg1, int arg2) {
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(arg0, arg1, arg2);
			}
		}
		@Override
		public final void onPageSelected(int page) {
			
			// Indices follow the order the pages were added in initPages: 0 audience, 1 monthly, 2
			// total.
			if (page == 0) {
				audienceList.onAction();
				audienceList.refresh();
			} else if (page == 1) {
				monthRankList.onAction();
				monthRankList.startRefresh();
			} else if (page == 2) {
				totalRankList.onAction();
				totalRankList.startRefresh();
			}
			
			DataCenter.getInstance().notifyDataChanged(DataEvent.FANS_PAGE_CHANGE, page);
			
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(page);
			}
		}
	}
}
