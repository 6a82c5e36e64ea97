/*
 * Builds a two-page song-order screen: page 0 requests a song from a star, page 1 lists the songs
 * already ordered. The star id, level, live-id key, live flag and song price come from intent
 * extras. When no price is supplied, it is derived from the star level. The ViewPager and the
 * ScrollableTabGroup are linked in both directions: page swipes move the tab selection and tab
 * taps move the pager. Each page is refreshed when it is selected.
 */
package com.rallerex.activity.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rallerex.activity.R;
import com.rallerex.activity.widget.OrderedSongListView;
import com.rallerex.activity.widget.ScrollableTabGroup;
import com.rallerex.activity.widget.SongOrderRequestView;
import com.xiuba.lib.data.DataKeys;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.ui.adapter.ListPagerAdapter;
import com.xiuba.lib.util.LoadingUtils;

import java.util.ArrayList;
import java.util.List;

public class SongOrderActivity extends BaseSlideClosableActivity implements ViewPager.OnPageChangeListener,
        ScrollableTabGroup.OnTabChangedListener {

    /**
     * Fallback prices used when no song-price extra is given, chosen by star level in onCreate.
     */
    private static final long COST_PER_SONG_1500 = 1500;
    private static final long COST_PER_SONG_1000 = 1000;
    private static final long COST_PER_SONG_500 = 500;
    private static final int STAR_LEVEL_10 = 10;
    private static final int STAR_LEVEL_4 = 4;

    private ViewPager mViewPager;
    private ScrollableTabGroup mTabGroup;
    private SongOrderRequestView mSongOrderRequestView;
    private OrderedSongListView mOrderedSongListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base class's observer group is set to the song-order group before the layout is
        // inflated.
        mObserverGroup = DataKeys.getSongOrderObserverGroup();
        setContentView(R.layout.layout_music_query);

        // Each missing extra takes its default: id, level and price become 0, the live flag
        // becomes false, and the live-id key becomes null.
        long starId = getIntent().getLongExtra("star_id", 0);
        int starLevel = getIntent().getIntExtra("star_level", 0);
        String liveIdKey = getIntent().getStringExtra("live_id_key");
        boolean isLive = getIntent().getBooleanExtra("is_live", false);
        long songPrice = getIntent().getLongExtra("star_song_price", 0);
        // A price of 0 means none was given. Levels below 4 pay 500, levels 4 to 9 pay 1000, and
        // 10 or higher pay 1500. For example, level 7 gives 1000, and a negative level falls into
        // the 500 tier.
        if (songPrice == 0) {
            if (starLevel < STAR_LEVEL_4) {
                songPrice = COST_PER_SONG_500;
            } else if (starLevel < STAR_LEVEL_10) {
                songPrice = COST_PER_SONG_1000;
            } else {
                songPrice = COST_PER_SONG_1500;
            }
        }
        // The request page is inflated without a parent, then given the star data and refreshed
        // once so it is filled before the first swipe.
        mSongOrderRequestView = (SongOrderRequestView)View.inflate(this, R.layout.song_order_request, null);
        mSongOrderRequestView.init(starId, songPrice, liveIdKey, isLive);
        mSongOrderRequestView.refresh();
        mOrderedSongListView = new OrderedSongListView(this);
        mOrderedSongListView.setCategory(liveIdKey);
        // Page order matters: index 0 is the request view and index 1 is the white-framed ordered
        // list. onPageSelected relies on this order.
        List<View> pages = new ArrayList<View>();
        pages.add(mSongOrderRequestView);
        // Wrap the ordered song list in a full-size frame with a white background
        FrameLayout listFrame = new FrameLayout(mOrderedSongListView.getContext());
        listFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listFrame.addView(mOrderedSongListView);
        listFrame.setBackgroundColor(Color.WHITE);
        pages.add(listFrame);
        mViewPager = (ViewPager)findViewById(R.id.song_request_pager);
        mViewPager.setAdapter(new ListPagerAdapter<View>(pages));
        mViewPager.setOnPageChangeListener(this);

        mTabGroup = (ScrollableTabGroup)findViewById(R.id.song_request_navigation);
        mTabGroup.setOnTabChangedListener(this);

        LoadingUtils.dismiss();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mTabGroup.setSelectedIndex(position);
        if (position == 0) {
            mSongOrderRequestView.refresh();
        } else {
            mOrderedSongListView.onAction();
        }
    }

    @Override
    public void onTabChanged(ScrollableTabGroup tabGroup, View tab, int newIndex) {
        // The guard skips setCurrentItem when the pager already shows that index, so a tab change
        // triggered by onPageSelected does not move the pager again.
        if (mViewPager.getCurrentItem() != newIndex) {
            mViewPager.setCurrentItem(newIndex);
        }
    }
}
