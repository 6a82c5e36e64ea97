package com.xiuba.lib.widget.abc_pull_to_refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.xiuba.lib.R;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.LoadStateProvider;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnLoadListener;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnRefreshListener;

/**
 * A list that refreshes through its listener, with a hint in its place while it is empty: loading,
 * or the empty text once a refresh has ended. With load more enabled, a footer loads the next items
 * (on a tap, or once the list is scrolled down to it) until the provider says all are loaded.
 */
public class RefreshLoadLayout extends FrameLayout implements AbsListView.OnScrollListener, View.OnClickListener {
	private final ListView mListView;
	private final TextView mHintView;
	private OnRefreshListener mRefreshListener;
	private boolean mRefreshing;
	private CharSequence mEmptyText = "";
	private TextView mFooter;
	private OnLoadListener mLoadListener;
	private LoadStateProvider mLoadStateProvider;
	private boolean mLoading;

	public RefreshLoadLayout(Context context) {
		this(context, null);
	}

	public RefreshLoadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mListView = new ListView(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mHintView = new TextView(context);
		mHintView.setGravity(Gravity.CENTER);
		addView(mHintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mListView.setEmptyView(mHintView);
	}

	public ListView getListView() {
		return mListView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/** Starts a refresh unless one is running. */
	public void startRefresh() {
		if (!mRefreshing && mRefreshListener != null) {
			mRefreshing = true;
			mRefreshListener.onRefreshStarted(this);
		}
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public void onRefreshComplete(boolean success) {
		mRefreshing = false;
		mHintView.setText(mEmptyText);
		updateFooter(success);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mLoadListener = listener;
		enableLoadMore();
	}

	public void setLoadStateProvider(LoadStateProvider provider) {
		mLoadStateProvider = provider;
	}

	public void enableLoadMore() {
		if (mFooter == null) {
			mFooter = (TextView) View.inflate(getContext(), R.layout.refresh_load_footer, null);
			mFooter.setOnClickListener(this);
			mListView.addFooterView(mFooter, null, false);
			mListView.setOnScrollListener(this);
		}
	}

	public void onLoadComplete(boolean success) {
		mLoading = false;
		updateFooter(success);
	}

	private boolean isAllLoaded() {
		return mLoadStateProvider != null && mLoadStateProvider.isAllLoaded();
	}

	private void updateFooter(boolean success) {
		if (mFooter != null) {
			mFooter.setText(!success ? R.string.refresh_load_failed : isAllLoaded() ? R.string.refresh_all_loaded : R.string.refresh_load_more);
		}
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
		if (firstVisibleItem > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadMore();
		}
	}

	/** Shows the loading hint while a refresh that started is running. */
	public void initLoad() {
		if (mRefreshing) {
			showLoading();
		}
	}

	public void showLoading() {
		mHintView.setText("正在加载...");
	}

	public void setEmptyText(int resId) {
		mEmptyText = getResources().getText(resId);
		if (!mRefreshing) {
			mHintView.setText(mEmptyText);
		}
	}
}
