package com.rallerex.activity.widget.dragpulllist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.xiuba.lib.util.DisplayUtil;

/**
 * Holds a list or grid (its child): a pull down at its top refreshes, a scroll to its end loads
 * the next page until all is loaded.
 */
public class DragRefreshPullLoadView extends FrameLayout implements AbsListView.OnScrollListener {
	private AbsListView mContentView;
	private RefreshListener mRefreshListener;
	private LoadMoreListener mLoadMoreListener;
	private AllLoadedChecker mAllLoadedChecker;
	private boolean mPullRefresh;
	private boolean mPullLoad;
	private boolean mRefreshing;
	private boolean mLoading;
	private boolean mLoadFailed;
	private float mDownY;

	/** Hears that a refresh has started. */
	public interface RefreshListener {
		void onRefreshStarted(android.view.View view);
	}

	/** Hears that loading the next page has started. */
	public interface LoadMoreListener {
		void onLoadMoreStarted(android.view.View view);
	}

	/** Tells whether every page is loaded. */
	public interface AllLoadedChecker {
		boolean isAllLoaded(android.view.View view);
	}

	public DragRefreshPullLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void enablePullRefresh() {
		mPullRefresh = true;
	}

	public void enablePullLoad() {
		mPullLoad = true;
	}

	/** Takes the child list or grid as the content, once it has its adapter. */
	public void setupContentView() {
		mContentView = (AbsListView) getChildAt(0);
		mContentView.setOnScrollListener(this);
	}

	public void setRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setLoadMoreListener(LoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public void setAllLoadedChecker(AllLoadedChecker checker) {
		mAllLoadedChecker = checker;
	}

	/** A failed load stops loading at the end until the next success. */
	public void setLoadFailed(boolean failed) {
		mLoadFailed = failed;
	}

	public void startRefresh() {
		if (mRefreshing || mRefreshListener == null) {
			return;
		}
		mRefreshing = true;
		mRefreshListener.onRefreshStarted(this);
	}

	public void finishRefresh() {
		mRefreshing = false;
	}

	public void finishLoadMore() {
		mLoading = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && mPullRefresh && isAtTop()
				&& ev.getY() - mDownY > DisplayUtil.dpToPx(60)) {
			startRefresh();
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean isAtTop() {
		return mContentView == null || mContentView.getChildCount() == 0
				|| (mContentView.getFirstVisiblePosition() == 0 && mContentView.getChildAt(0).getTop() >= 0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mPullLoad && mLoadMoreListener != null && !mLoading && !mRefreshing && !mLoadFailed && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount
				&& (mAllLoadedChecker == null || !mAllLoadedChecker.isAllLoaded(this))) {
			mLoading = true;
			mLoadMoreListener.onLoadMoreStarted(this);
		}
	}
}
