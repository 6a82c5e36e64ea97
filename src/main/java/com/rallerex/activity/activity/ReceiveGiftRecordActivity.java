/*
 * Shows a paged list of gifts received by the logged-in user, with pull-to-refresh and load-more
 * handled by RefreshLoadLayout. A refresh asks for page 1 and replaces the data, and a load-more
 * works out the next page from the current result and appends to it. Each successful response is
 * merged, stored in mReceiveGiftRecordResult and cached under "receive_gift_log". onResume shows
 * the cached result when there is one and otherwise starts a refresh. isAllLoaded reports the flag
 * from the latest response.
 */
package com.rallerex.activity.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.rallerex.activity.adapter.BaseListAdapter;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.ReceiveSendGiftRecordResult;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.ResultMerger;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.LoadStateProvider;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnLoadListener;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnRefreshListener;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;
import com.xiuba.sdk.util.params.CommonParams;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 接收礼物的记录
 *
 */
public class ReceiveGiftRecordActivity extends BaseSlideClosableActivity implements
		OnRefreshListener, OnLoadListener, LoadStateProvider {
	/**
	 * Page size sent with each request and used by getPage to work out the next page.
	 */
	private final static int SIZE = 20;
	
	
	private RefreshLoadLayout mRefreshView;	
	private ReceiveSendGiftRecordResult mReceiveGiftRecordResult;
	private GiftRecordAdapter mAdapter;
	/**
	 * Formats record timestamps, taken as milliseconds through new Date(long), for each row.
	 */
	private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Reported to the refresh layout through isAllLoaded; checkIfAllDataLoad sets it from each
	 * result.
	 */
	private boolean mIsAllLoaded = false;

	/**
	 * Reads mReceiveGiftRecordResult directly, so the count is 0 until a result exists.
	 */
	private final class GiftRecordAdapter extends BaseListAdapter {
		public GiftRecordAdapter(ListView listView) {
			super(listView);
		}

		@Override
		public int getCount() {
			return null == mReceiveGiftRecordResult ? 0 : mReceiveGiftRecordResult.getDataList().size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse their ViewHolder from the tag; only new rows are inflated and
			// get a holder.
			if (null == convertView) {
				convertView = getLayoutInflater().inflate(
						R.layout.cost_record_item, null);
				convertView.setTag(new ViewHolder(convertView));
			}
			ReceiveGiftRecordActivity.ViewHolder holder = (ReceiveGiftRecordActivity.ViewHolder) convertView.getTag();
			ReceiveSendGiftRecordResult.Data recordItem = mReceiveGiftRecordResult.getDataList().get(position);
			
			int number = recordItem.getSession().getGiftData().getCount();
			holder.receiverName.setText(recordItem.getSession().getNickName());
			holder.giftInfo.setText(recordItem.getSession().getGiftData().getGiftName() + " x "  + number);
			holder.time.setText(mSimpleDateFormat.format(new Date(recordItem
					.getTimeStamp())));
			
			// Coins are unit price times count; a price of 10 with count 3 shows "+30金币".
			holder.coins.setText("+" + recordItem.getSession().getGiftData().getCoinPrice() * number + "金币");
			return convertView;
		}
	}

	/**
	 * Caches the four text views of a row so getView does not look them up on every bind.
	 */
	private final class ViewHolder {
		private TextView receiverName;
		private TextView	giftInfo;
		private TextView time;
		private TextView coins;

		public ViewHolder(View convertView) {
			receiverName = (TextView) convertView
					.findViewById(R.id.txt_cost_log_receiver_name);
			giftInfo = (TextView) convertView
					.findViewById(R.id.txt_cost_log_gift_info);
			time = (TextView) convertView.findViewById(R.id.txt_cost_log_time);
			coins= (TextView) convertView
					.findViewById(R.id.txt_cost_log_coins);
		}
	}

	private void checkIfAllDataLoad(ReceiveSendGiftRecordResult resultData) {
		mIsAllLoaded = resultData.isAllDataLoaded();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_recharge_list);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();		
		// A cached result brings the list back without a network request when the screen is shown
		// again.
		mReceiveGiftRecordResult = (ReceiveSendGiftRecordResult) CacheUtils
				.getInstance().get("receive_gift_log");
		if (null != mReceiveGiftRecordResult) {
			checkIfAllDataLoad(mReceiveGiftRecordResult);
			// Ends the layout's refresh state as successful so the cached rows are shown.
			mRefreshView.onRefreshComplete(true);
			mAdapter.notifyDataSetChanged();
		} else {
			// Without a cache, the layout is asked to start a refresh.
			mRefreshView.startRefresh();
		}
	}

	private void initViews() {
		mRefreshView = (RefreshLoadLayout) findViewById(R.id.lv_recharge_record);
		mRefreshView.setOnRefreshListener(this);
		mRefreshView.setOnLoadListener(this);
		// Load-more is enabled; the layout asks this activity through the LoadStateProvider set
		// below whether everything is loaded.
		mRefreshView.enableLoadMore();
		mRefreshView.setLoadingText(getResources().getString(R.string.requesting_receive_gift_log));
		mRefreshView.setEmptyText(getResources().getString(R.string.receive_gift_log_empty));
		mRefreshView.setFailText(getResources().getString(R.string.receive_gift_log_fail));
		mRefreshView.setLoadStateProvider(this);
		mAdapter = new GiftRecordAdapter(mRefreshView.getListView());
		mRefreshView.getListView().setAdapter(mAdapter);
		mRefreshView.getListView().setHeaderDividersEnabled(false);
		mRefreshView.getListView().setFooterDividersEnabled(false);
	}

	@Override
	public boolean isAllLoaded() {
		return mIsAllLoaded;
	}

	@Override
	public void onLoadStarted(View view) {
		// Load-more asks for the page after the data already held; both time bounds are passed as
		// 0.
		requestReceiveGiftRecordList(getPage(), SIZE, false,0,0);
	}

	@Override
	public void onRefreshStarted(View view) {
		int page = 1;
		// A refresh always asks for page 1, and its result replaces the current data.
		requestReceiveGiftRecordList(page, SIZE, true,0,0);
	}

	/**
	 * Next page is page × size / SIZE + 1 from the current result, using integer division. For
	 * example, page 2 with size 20 gives 2 × 20 / 20 + 1 = 3. With no result yet it is 1.
	 */
	private int getPage() {
		return null != mReceiveGiftRecordResult ? (mReceiveGiftRecordResult
				.getPage() * mReceiveGiftRecordResult.getSize() / SIZE + 1) : 1;
	}

	private void requestReceiveGiftRecordList(final int page, final int size,
			final boolean isRefresh, long startTime, long endTime) {
		// Without a logged-in user id, no request is sent and the refresh or load ends as failed.
		String userId = UserInfoHolder.getUserId();
		if (null != userId) {
			new RequestBuilder<>(ReceiveSendGiftRecordResult.class,
					ApiConfig.getBaseUrl(),
					"user/gift_rec")
					.appendPath(userId)
					.addParam("page", page)
					.addParam("size", size)
					.addParam("stime", startTime)
					.addParam("etime", endTime)
					.addParam("qd", CommonParams.getParams().get("f"))
					.execute(new ResultCallback() {
						@Override
						public void onSuccess(final BaseResult baseResult) {
							ReceiveSendGiftRecordResult resultData = (ReceiveSendGiftRecordResult) baseResult;
							// Page and size are stamped on the response so that getPage can work
							// out the next page from it later.
							resultData.setPage(page);
							resultData.setSize(size);
							checkIfAllDataLoad(resultData);
							// A refresh merges with null, which drops the old rows; a load-more
							// merges the new page onto the current result.
							mReceiveGiftRecordResult = (ReceiveSendGiftRecordResult) ResultMerger.merge(
									isRefresh ? null
											: mReceiveGiftRecordResult,
									resultData);
							mAdapter.notifyDataSetChanged();
							if (isRefresh) {
								mRefreshView.onRefreshComplete(true);
							} else {
								mRefreshView.onLoadComplete(true);
							}

							// The merged result is cached after each success so onResume can
							// restore it.
							CacheUtils
									.getInstance()
									.put("receive_gift_log",
											mReceiveGiftRecordResult);
						}

						@Override
						public void onFailure(BaseResult paramBaseResult) {
							// A failure ends the matching refresh or load state as failed and
							// keeps the data already shown.
							if (isRefresh) {
								mRefreshView.onRefreshComplete(false);
							} else {
								mRefreshView.onLoadComplete(false);
							}
						}
					});
		} else if (isRefresh) {
			mRefreshView.onRefreshComplete(false);
		} else {
			mRefreshView.onLoadComplete(false);
		}
	}
}
