package com.xiuba.lib.widget.abc_pull_to_refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.xiuba.lib.widget.abc_pull_to_refresh.listener.LoadStateProvider;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnLoadListener;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnRefreshListener;

/**
 * A list that loads anew on startRefresh() and loads its next page when scrolled to its end,
 * with a hint over it while it loads, when it failed and when it is empty.
 */
public class RefreshLoadLayout extends FrameLayout implements AbsListView.OnScrollListener {
	private final ListView mListView;
	private final TextView mHintView;
	private String mLoadingText;
	private String mFailText;
	private String mEmptyHint;
	private OnRefreshListener mRefreshListener;
	private OnLoadListener mLoadListener;
	private LoadStateProvider mLoadStateProvider;
	private boolean mBusy;

	public RefreshLoadLayout(Context context) {
		this(context, null);
	}

	public RefreshLoadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mListView = new ListView(context);
		mListView.setOnScrollListener(this);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mHintView = new TextView(context);
		mHintView.setGravity(Gravity.CENTER);
		mHintView.setVisibility(View.GONE);
		addView(mHintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ListView getListView() {
		return mListView;
	}

	public void setLoadingText(String text) {
		mLoadingText = text;
	}

	public void setFailText(String text) {
		mFailText = text;
	}

	public void setEmptyText(int resId) {
		setEmptyText(getContext().getString(resId));
	}

	public void setEmptyText(String text) {
		mEmptyHint = text;
		if (!mBusy && isListEmpty()) {
			showHint(text);
		}
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mLoadListener = listener;
	}

	public void setLoadStateProvider(LoadStateProvider provider) {
		mLoadStateProvider = provider;
	}

	/** Shows the loading hint over an empty list and asks the listener to load anew. */
	public void startRefresh() {
		mBusy = true;
		showLoading();
		if (mRefreshListener != null) {
			mRefreshListener.onRefreshStarted(this);
		}
	}

	/** Shows the loading hint while a refresh that started is running. */
	public void initLoad() {
		if (mBusy) {
			showLoading();
		}
	}

	public void showLoading() {
		if (isListEmpty()) {
			showHint(mLoadingText == null ? "正在加载..." : mLoadingText);
		}
	}

	public boolean isRefreshing() {
		return mBusy;
	}

	public void onRefreshComplete(boolean success) {
		mBusy = false;
		showHint(!isListEmpty() ? null : success ? mEmptyHint : mFailText);
	}

	public void onLoadComplete(boolean success) {
		mBusy = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!mBusy && mLoadListener != null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& mLoadStateProvider != null && !mLoadStateProvider.isAllLoaded()) {
			mBusy = true;
			mLoadListener.onLoadStarted(this);
		}
	}

	private boolean isListEmpty() {
		return mListView.getAdapter() == null || mListView.getAdapter().isEmpty();
	}

	private void showHint(String text) {
		mHintView.setText(text);
		mHintView.setVisibility(text == null ? View.GONE : View.VISIBLE);
	}
}
