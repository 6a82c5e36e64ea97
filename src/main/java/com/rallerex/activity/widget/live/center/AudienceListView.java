/*
 * A ListView inside a FrameLayout, with a centred hint text as its empty view, filled from
 * RankRequests.audience for the room id given to setRoomId. The hint shows loading text while a
 * first load is pending. Once any answer comes, success or failure, it shows the empty text. A tap
 * on a row opens that user's info popup.
 */
package com.rallerex.activity.widget.live.center;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.activity.activity.ActionListener;
import com.rallerex.activity.adapter.FansRankAdapter;
import com.xiuba.lib.api.RankRequests;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.model.RankSpendResult;
import com.xiuba.lib.widget.UserInfoPopup;
import com.xiuba.sdk.request.BaseResult;

/**
 * The users in the live room now, the biggest spenders there first. The room is the one the
 * fans list was opened for.
 */
public class AudienceListView extends FrameLayout implements ActionListener, AdapterView.OnItemClickListener {
	private final ListView mListView;
	private final TextView mHintView;
	private final FansRankAdapter mAdapter;
	/**
	 * Empty until setEmptyText is called, so the hint can go blank once a load ends.
	 */
	private CharSequence mEmptyText = "";
	/**
	 * Zero until setRoomId; loadAudience sends whatever value is set.
	 */
	private long mRoomId;

	public AudienceListView(Context context) {
		super(context);
		mListView = new ListView(context);
		addView(mListView);
		mHintView = new TextView(context);
		mHintView.setGravity(Gravity.CENTER);
		addView(mHintView);
		// ListView shows the hint whenever the adapter has no rows and hides it otherwise.
		mListView.setEmptyView(mHintView);
		mAdapter = new FansRankAdapter(context, mListView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	public void setRoomId(long roomId) {
		mRoomId = roomId;
	}

	public void setEmptyText(int resId) {
		mEmptyText = getResources().getText(resId);
		mHintView.setText(mEmptyText);
	}

	public void refresh() {
		loadAudience();
	}

	/** Shows the loading hint until the list comes. */
	public void initLoad() {
		mHintView.setText("正在加载...");
	}

	public void loadAudience() {
		RankRequests.audience(mRoomId).execute(new ResultCallback() {
			@Override
			public void onSuccess(BaseResult result) {
				mAdapter.setResult((RankSpendResult) result);
				mAdapter.notifyDataSetChanged();
				// Back to the empty text, which is visible only if the result brought no rows.
				mHintView.setText(mEmptyText);
			}

			@Override
			public void onFailure(BaseResult result) {
				mHintView.setText(mEmptyText);
			}
		});
	}

	@Override
	public void onAction() {
		// Switches the hint to loading text only while the list is still empty; it does not start
		// a load itself.
		if (mAdapter.getCount() == 0) {
			initLoad();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions from the adapter's count upward are ignored.
		if (position < mAdapter.getCount()) {
			new UserInfoPopup(getContext()).show(mAdapter.getResult().getDataList().get(position));
		}
	}
}
