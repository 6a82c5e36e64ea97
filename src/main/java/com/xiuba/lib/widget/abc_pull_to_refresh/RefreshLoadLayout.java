package com.xiuba.lib.widget.abc_pull_to_refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.xiuba.lib.widget.abc_pull_to_refresh.listener.LoadStateProvider;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnLoadListener;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnRefreshListener;

/**
 * A list that refreshes and loads more pages: its hint shows the loading, empty or failure text,
 * and its footer asks for the next page until all are loaded.
 */
public class RefreshLoadLayout extends FrameLayout {
	private final ListView mListView;
	private final TextView mHintView;
	private final TextView mFooterView;
	private View mEmptyHintView;
	private OnRefreshListener mRefreshListener;
	private OnLoadListener mLoadListener;
	private LoadStateProvider mLoadStateProvider;
	private String mLoadingText = "";
	private String mEmptyText = "";
	private String mFailText = "";
	private boolean mLoadMoreEnabled;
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
		addView(mHintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, 24, 0, 24);
		mFooterView.setText("加载更多");
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoad();
			}
		});
	}

	public ListView getListView() {
		return mListView;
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

	/** Adds the footer that loads the next page. */
	public void enableLoadMore() {
		mLoadMoreEnabled = true;
	}

	public void setLoadingText(String text) {
		mLoadingText = text;
	}

	public void setEmptyText(String text) {
		mEmptyText = text;
	}

	public void setFailText(String text) {
		mFailText = text;
	}

	/** A view shown in place of the empty text. */
	public void setEmptyHintView(View view) {
		if (mEmptyHintView != null) {
			removeView(mEmptyHintView);
		}
		mEmptyHintView = view;
		view.setVisibility(GONE);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void startRefresh() {
		mLoading = true;
		showHint(mLoadingText, false);
		if (mRefreshListener != null) {
			mRefreshListener.onRefreshStarted(this);
		}
	}

	public void onRefreshComplete(boolean success) {
		mLoading = false;
		updateState(success);
	}

	public void onLoadComplete(boolean success) {
		mLoading = false;
		mFooterView.setText(success ? "加载更多" : mFailText);
		updateState(true);
	}

	private void startLoad() {
		if (!mLoading && mLoadListener != null) {
			mLoading = true;
			mFooterView.setText(mLoadingText);
			mLoadListener.onLoadStarted(this);
		}
	}

	private void updateState(boolean success) {
		boolean empty = mListView.getAdapter() == null || mListView.getAdapter().getCount() == mListView.getHeaderViewsCount() + mListView.getFooterViewsCount();
		if (!success) {
			showHint(mFailText, false);
		} else {
			showHint(mEmptyText, empty);
		}
		boolean more = mLoadMoreEnabled && !empty && mLoadStateProvider != null && !mLoadStateProvider.isAllLoaded();
		if (more && mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(mFooterView, null, false);
		} else if (!more && mListView.getFooterViewsCount() > 0) {
			mListView.removeFooterView(mFooterView);
		}
	}

	/** Shows the text over the list (none when it is the empty text and the list is not empty). */
	private void showHint(String text, boolean empty) {
		boolean emptyText = text == mEmptyText;
		boolean useView = emptyText && empty && mEmptyHintView != null;
		mHintView.setText(text);
		mHintView.setVisibility(!emptyText || (empty && !useView) ? VISIBLE : GONE);
		if (mEmptyHintView != null) {
			mEmptyHintView.setVisibility(useView ? VISIBLE : GONE);
		}
	}
}
