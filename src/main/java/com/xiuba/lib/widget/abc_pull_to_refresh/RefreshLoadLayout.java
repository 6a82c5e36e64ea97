package com.xiuba.lib.widget.abc_pull_to_refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.xiuba.lib.R;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.LoadStateProvider;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnLoadListener;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnRefreshListener;

/**
 * A list that refreshes on request and loads more at its end (a scroll to the end, or a tap on the
 * footer) until its provider says all is loaded.
 */
public class RefreshLoadLayout extends LinearLayout implements AbsListView.OnScrollListener, View.OnClickListener {
	private final ListView mListView;
	private final TextView mFooter;
	private OnRefreshListener mRefreshListener;
	private OnLoadListener mLoadListener;
	private LoadStateProvider mLoadStateProvider;
	private boolean mRefreshing;
	private boolean mLoading;

	public RefreshLoadLayout(Context context) {
		this(context, null);
	}

	public RefreshLoadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mListView = new ListView(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mFooter = (TextView) View.inflate(context, R.layout.refresh_load_footer, null);
		mFooter.setOnClickListener(this);
		mListView.setOnScrollListener(this);
	}

	public ListView getListView() {
		return mListView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mLoadListener = listener;
		enableLoadMore();
	}

	public void setLoadStateProvider(LoadStateProvider provider) {
		mLoadStateProvider = provider;
	}

	public void enableLoadMore() {
		if (mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(mFooter, null, false);
		}
	}

	public void refresh() {
		if (!mRefreshing && mRefreshListener != null) {
			mRefreshing = true;
			mFooter.setText(R.string.refresh_loading);
			mRefreshListener.onRefreshStarted(this);
		}
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public void onRefreshComplete(boolean success) {
		mRefreshing = false;
		updateFooter(success);
	}

	public void onLoadComplete(boolean success) {
		mLoading = false;
		updateFooter(success);
	}

	private boolean isAllLoaded() {
		return mLoadStateProvider != null && mLoadStateProvider.isAllLoaded();
	}

	private void updateFooter(boolean success) {
		mFooter.setText(!success ? R.string.refresh_load_failed : isAllLoaded() ? R.string.refresh_all_loaded : R.string.refresh_load_more);
	}

	private void loadMore() {
		if (!mRefreshing && !mLoading && mLoadListener != null && !isAllLoaded()) {
			mLoading = true;
			mFooter.setText(R.string.refresh_loading);
			mLoadListener.onLoadStarted(mFooter);
		}
	}

	@Override
	public void onClick(View v) {
		loadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// scrolled down to the footer
		if (firstVisibleItem > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && mListView.getFooterViewsCount() > 0) {
			loadMore();
		}
	}
}
