package com.xiuba.lib.widget.abc_pull_to_refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnRefreshListener;

/**
 * A list that refreshes through its listener, with a hint in its place while it is empty: loading,
 * or the empty text once a refresh has ended.
 */
public class RefreshLoadLayout extends FrameLayout {
	private final ListView mListView;
	private final TextView mHintView;
	private OnRefreshListener mRefreshListener;
	private boolean mRefreshing;
	private CharSequence mEmptyText = "";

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
