/*
 * Search screen whose query box sits in the action bar, expanded as soon as the menu is built.
 * Every text change runs a live search, and submitting or tapping the separate search button runs
 * one too. Input that parses to a long other than 0 or -1 is searched as a room number, anything
 * else as a keyword, and results show in SearchResultView. Collapsing the search item or tapping
 * the main layout closes the screen.
 */
package com.rallerex.activity.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.rallerex.activity.widget.search.SearchResultView;
import com.xiuba.lib.ui.BaseActivity;
import com.xiuba.lib.util.KeyboardUtils;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.widget.DetectSoftInputEventFrameLayout;
import com.xiuba.lib.widget.StyledSearchView;
import com.xiuba.sdk.util.StringUtil;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity {
    /** 日志标签 */
    public static final String TAG = "SearchActivity";

    /** 搜索控件 */
    private StyledSearchView mSearchView;

    /** 结果显示窗体 */
    private SearchResultView mResultView;

    /** 点击监听器 */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only a click on the outer layout closes the screen; no other view uses this
            // listener.
            if (view.getId() == R.id.search_main_layout) {
                finish();
            }
        }
    };

    /** SearchView 回调 */
    private final SearchView.OnQueryTextListener mOnQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Clearing the box hides the results instead of searching with empty text; INVISIBLE
            // keeps the view's space in the layout.
            if (!StringUtil.isEmpty(newText)) {
                search(newText, false);
            } else {
                mResultView.setVisibility(View.INVISIBLE);
            }
            // Returning false leaves the SearchView to run its own default handling as well.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // A submit is the only path that passes true, which is what makes search hide the soft
            // keyboard.
            search(query, true);
            return false;
        }
    };

    /** 展开监听器 */
    private final MenuItemCompat.OnActionExpandListener mOnActionExpandListener = new MenuItemCompat.OnActionExpandListener() {
        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            // Returning true lets the item expand.
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            // Collapsing the search view, for example with back, closes the whole activity.
            finish();
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_activity);

        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        DetectSoftInputEventFrameLayout detectLayout =
                new DetectSoftInputEventFrameLayout(this);
        // The detector is laid over the decor view at full size, and its four setup calls run in
        // this order right after it is attached.
        rootView.addView(detectLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        detectLayout.initLayout();
        detectLayout.initListeners();
        detectLayout.initSoftInputState();
        detectLayout.startDetection();

        mResultView = (SearchResultView) findViewById(R.id.result);

        findViewById(R.id.search_main_layout).setOnClickListener(mClickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With no menu nothing is inflated, and returning false keeps the menu from being shown.
        if (menu == null) {
            return false;
        }

        getMenuInflater().inflate(R.menu.search_activity_actions, menu);

        final MenuItem item = menu.findItem(R.id.action_search);

        // mSearchView is only assigned here, so search(..., true) relies on the menu having been
        // created first.
        mSearchView = (StyledSearchView) MenuItemCompat.getActionView(item);
        mSearchView.setQueryHint(getString(R.string.search_input_hint));
        mSearchView.setOnQueryTextListener(mOnQueryTextListener);
        // Expanding is posted so it runs after the menu is set up (a detached view holds its posts).
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                MenuItemCompat.expandActionView(item);
            }
        });
        MenuItemCompat.setOnActionExpandListener(item, mOnActionExpandListener);

        MenuItem doSearchItem = menu.findItem(R.id.action_do_search);
        // The second menu item gets its own button layout. Its click searches the current query
        // without hiding the keyboard, or shows the hint toast when the box is empty.
        MenuItemCompat.setActionView(doSearchItem, R.layout.abc_btn_search);
        View search = MenuItemCompat.getActionView(doSearchItem);
        View search_btn = search.findViewById(R.id.btn_do_search);
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String query = mSearchView.getQuery().toString();
                if (!StringUtil.isEmpty(query)) {
                    search(query, false);
                } else {
                    ToastUtils.show(R.string.search_input_hint, Toast.LENGTH_SHORT);
                }
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /** 获取房间号 */
    private long getRoomId(String str) {
        // -1 is returned for any text that does not parse, for example "abc" or "12a"; "12345"
        // yields 12345.
        long roomId = -1;
        try {
            roomId = Long.parseLong(str);
        } catch (Exception e) {
            // ignore
        }
        return roomId;
    }

    /**
     * 搜索主播
     * @param content 搜索输入的关键字
     * @param isLast 是否是最后一次搜索
     */

    private void search(String content, boolean isLast) {
        // Previous results are reset before each new search.
        mResultView.reset();

        // 判断当前搜索是房间还是昵称
        long roomId = getRoomId(content);
        // Both 0 and -1 fall back to keyword search, so "0" and "-1" are searched as text; other
        // numbers, including negatives such as "-5", are searched as rooms.
        if (roomId != -1 && roomId != 0) {
            // 按房间号搜索
            mResultView.search(Long.valueOf(roomId), SearchResultView.SearchType.ROOM_TYPE);
        } else {
            // 按关键字搜索
            mResultView.search(content, SearchResultView.SearchType.KEY_TYPE);
        }
        // 如果是最后一次搜索需要隐藏 IME
        if (isLast) {
            KeyboardUtils.hideSoftInput(mSearchView);
        }
        mResultView.setVisibility(View.VISIBLE);
    }
}
