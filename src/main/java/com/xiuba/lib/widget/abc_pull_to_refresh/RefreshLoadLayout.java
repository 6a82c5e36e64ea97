package com.xiuba.lib.widget.abc_pull_to_refresh;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xiuba.lib.R;
import com.xiuba.lib.util.DisplayUtil;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.LoadStateProvider;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnLoadListener;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnRefreshListener;

/**
 * A list that refreshes when pulled down at its top and loads the next page when scrolled to its
 * end. While the list is empty a hint tells whether it is loading, empty, failed, or needs a login.
 */
public class RefreshLoadLayout extends FrameLayout implements AbsListView.OnScrollListener {
	private static final int STATE_NONE = 0;
	private static final int STATE_LOADING = 1;
	private static final int STATE_DONE = 2;
	private static final int STATE_FAILED = 3;

	private ListView mListView;
	private TextView mRefreshBar;
	private TextView mHintText;
	private View mEmptyHintView;
	private TextView mLoadFooter;

	private OnRefreshListener mOnRefreshListener;
	private OnLoadListener mOnLoadListener;
	private LoadStateProvider mLoadStateProvider;

	private boolean mRefreshing;
	private boolean mLoading;
	private boolean mLoadEnabled;
	private boolean mHintEnabled;
	private int mState = STATE_NONE;
	private float mDownY;

	private String mLoadingText;
	private String mEmptyText;
	private String mFailText;
	private String mLoginHint;

	public RefreshLoadLayout(Context context) {
		this(context, null);
	}

	public RefreshLoadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLoadingText = context.getString(R.string.refresh_loading);
		mEmptyText = context.getString(R.string.refresh_empty);
		mFailText = context.getString(R.string.refresh_fail);

		mListView = new ListView(context) {
			@Override
			public void setAdapter(ListAdapter adapter) {
				super.setAdapter(adapter);
				// the hint follows the rows, whenever they change
				if (adapter != null) {
					adapter.registerDataSetObserver(new DataSetObserver() {
						@Override
						public void onChanged() {
							updateHint();
						}
					});
				}
			}
		};
		mListView.setOnScrollListener(this);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// in the list only while a page loads
		mLoadFooter = newHintText(context, R.string.refresh_load_more);
		mLoadFooter.setVisibility(View.VISIBLE);

		mHintText = newHintText(context, 0);
		addView(mHintText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		mRefreshBar = newHintText(context, R.string.refresh_loading);
		addView(mRefreshBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	private static TextView newHintText(Context context, int textRes) {
		TextView text = new TextView(context);
		int padding = DisplayUtil.dpToPx(12);
		text.setPadding(padding, padding, padding, padding);
		text.setGravity(Gravity.CENTER);
		text.setVisibility(View.GONE);
		if (textRes != 0) {
			text.setText(textRes);
		}
		return text;
	}

	public ListView getListView() {
		return mListView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/** The listener asks for the next page when the list is scrolled to its end. */
	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
		mLoadEnabled = true;
	}

	public void setLoadStateProvider(LoadStateProvider provider) {
		mLoadStateProvider = provider;
	}

	/** Lets the list ask its load listener for the next page at its end. */
	public void enableLoadMore() {
		mLoadEnabled = true;
	}

	/** Shows the hints (loading, empty, failed, login) while the list is empty. */
	public void enableHintView() {
		mHintEnabled = true;
		updateHint();
	}

	public void setLoadingText(String text) {
		mLoadingText = text;
		enableHintView();
	}

	public void setEmptyText(String text) {
		mEmptyText = text;
		enableHintView();
	}

	public void setEmptyText(int resId) {
		setEmptyText(getResources().getString(resId));
	}

	public void setFailText(String text) {
		mFailText = text;
		enableHintView();
	}

	/** Shown instead of the other hints while no user is logged in. */
	public void setLoginHint(String text) {
		mLoginHint = text;
		enableHintView();
	}

	/** Shown instead of the empty text when a refresh brings an empty list. */
	public void setEmptyHintView(View view) {
		if (mEmptyHintView != null) {
			removeView(mEmptyHintView);
		}
		mEmptyHintView = view;
		view.setVisibility(View.GONE);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		enableHintView();
	}

	/** Shows the loading hint while the list is empty. */
	public void showLoading() {
		mState = STATE_LOADING;
		updateHint();
	}

	/** Shows the loading hint while a refresh that started is running. */
	public void initLoad() {
		if (mRefreshing) {
			showLoading();
		}
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/** Starts a refresh, as a pull would; nothing happens while one is running. */
	public void startRefresh() {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		mRefreshBar.setVisibility(View.VISIBLE);
		showLoading();
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefreshStarted(this);
		}
	}

	public void onRefreshComplete(boolean success) {
		mRefreshing = false;
		mRefreshBar.setVisibility(View.GONE);
		mState = success ? STATE_DONE : STATE_FAILED;
		updateHint();
	}

	public void onLoadComplete(boolean success) {
		mLoading = false;
		mListView.removeFooterView(mLoadFooter);
		updateHint();
	}

	/** The rows of the list, without its headers and footers. */
	private int getRowCount() {
		ListAdapter adapter = mListView.getAdapter();
		if (adapter == null) {
			return 0;
		}
		return adapter.getCount() - mListView.getHeaderViewsCount() - mListView.getFooterViewsCount();
	}

	private void updateHint() {
		View shown = null;
		if (mHintEnabled && getRowCount() <= 0) {
			String text = null;
			if (mLoginHint != null && !LoginManager.isLoggedIn()) {
				text = mLoginHint;
			} else if (mState == STATE_LOADING) {
				text = mLoadingText;
			} else if (mState == STATE_FAILED) {
				text = mFailText;
			} else if (mState == STATE_DONE && mEmptyHintView != null) {
				shown = mEmptyHintView;
			} else if (mState == STATE_DONE) {
				text = mEmptyText;
			}
			if (text != null) {
				mHintText.setText(text);
				shown = mHintText;
			}
		}
		mHintText.setVisibility(shown == mHintText ? View.VISIBLE : View.GONE);
		if (mEmptyHintView != null) {
			mEmptyHintView.setVisibility(shown == mEmptyHintView ? View.VISIBLE : View.GONE);
		}
	}

	/** A pull down past 60dp while the list shows its top starts a refresh. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && isAtTop()
				&& ev.getY() - mDownY > DisplayUtil.dpToPx(60)) {
			startRefresh();
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean isAtTop() {
		if (mListView.getChildCount() == 0) {
			return true;
		}
		return mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mLoadEnabled && mOnLoadListener != null && !mLoading && !mRefreshing && getRowCount() > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount
				&& (mLoadStateProvider == null || !mLoadStateProvider.isAllLoaded())) {
			mLoading = true;
			mListView.addFooterView(mLoadFooter, null, false);
			mOnLoadListener.onLoadStarted(this);
		}
	}
}
