/*
 * Shows the signed-in user's recharge records in a pull-to-refresh list. After onCreate builds the
 * list and its adapter, a connected main service starts a refresh. The layout's onRefreshStarted
 * callback then requests the first PAGE_SIZE records. The reply replaces mRechargeRecordList
 * before the adapter is told to redraw. Each record is flattened to a String array that the inner
 * adapter reads by index, so the callback and the adapter must agree on that column layout.
 */
package com.rallerex.activity.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.rallerex.activity.adapter.BaseListAdapter;
import com.xiuba.lib.request.ApiRequest;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.model.RechargeRecordListResult;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.xiuba.lib.widget.abc_pull_to_refresh.hint.GoRechargeEmptyView;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnRefreshListener;
import com.xiuba.sdk.request.BaseResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RechargeListActivity extends BaseSlideClosableActivity implements OnRefreshListener {
    /**
     * Only one page is ever requested, always from offset 0, so at most this many records are
     * shown.
     */
    private static final int PAGE_SIZE = 50;

    private RefreshLoadLayout mRefreshView;
    /**
     * Each entry is [formatted time, via, coin count, via]; the adapter reads indexes 0, 2 and 3.
     */
    private List<String[]> mRechargeRecordList = new ArrayList<String[]>();
    private RechargeRecordAdapter mAdapter;

    /**
     * Must run after setContentView, since it looks up the refresh layout by id. It gives the
     * layout its loading, empty and failed texts and an empty hint view, and registers this
     * activity as its refresh listener.
     */
    private void initViews() {
        mRefreshView = (RefreshLoadLayout) findViewById(R.id.lv_recharge_record);
        mRefreshView.setLoadingText(getResources().getString(R.string.loading_recharge_list_info));
        mRefreshView.setEmptyText(getResources().getString(R.string.recharge_empty));
        mRefreshView.setFailText(getResources().getString(R.string.request_my_recharge_info_fail));
        mRefreshView.setOnRefreshListener(this);
        mAdapter = new RechargeRecordAdapter(mRefreshView.getListView());
        mRefreshView.getListView().setAdapter(mAdapter);
        mRefreshView.getListView().setHeaderDividersEnabled(false);
        mRefreshView.getListView().setFooterDividersEnabled(false);
        mRefreshView.setEmptyHintView(new GoRechargeEmptyView(this));
    }

    /**
     * start and count go to the request as given; onRefreshStarted passes 0 and PAGE_SIZE.
     */
    private void requestRechargeRecordList(int start, int count) {
        // Sends a request only when an access token is cached; otherwise the refresh ends as failed.
        if (CacheUtils.getInstance().contains("AccessToken")) {
            ApiRequest.getRechargeRecords((String) CacheUtils.getInstance().get("AccessToken"), start, count)
            .execute(new ResultCallback() {
                @Override
                public void onSuccess(BaseResult baseResult) {
                    RechargeRecordListResult result = (RechargeRecordListResult) baseResult;
                    // When the reply is not a success the list keeps its old rows, yet the refresh
                    // below still completes as successful.
                    if (result.isSuccess()) {
                        List<RechargeRecordListResult.Data> data = result.getDataList();
                        // Clearing before filling makes every refresh replace the rows rather than
                        // append to them.
                        mRechargeRecordList.clear();
                        for (RechargeRecordListResult.Data datum : data) {
                            if (datum.getTimestamp() != null) {
                                // The timestamp is read as epoch milliseconds and rewritten in
                                // place as "yyyy-MM-dd HH:mm" in the device's default time zone; a
                                // non-numeric value makes parseLong throw inside this callback.
                                datum.setTimestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(datum.getTimestamp()))));
                            }
                            datum.setVia(datum.getVia());
                            String[] record = new String[] {
                                    datum.getTimestamp() == null ? "" : datum.getTimestamp(),
                                    datum.getVia() == null ? "" : datum.getVia(),
                                    String.valueOf(datum.getCoin()),
                                    datum.getVia() == null ? "" : datum.getVia()
                            };
                            mRechargeRecordList.add(record);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    // Passing true ends the refresh state whenever any reply arrives; onFailure
                    // and the missing-token branch pass false instead.
                    mRefreshView.onRefreshComplete(true);
                }

                @Override
                public void onFailure(BaseResult failedResult) {
                    mRefreshView.onRefreshComplete(false);
                }
            });
        } else {
            mRefreshView.onRefreshComplete(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recharge_list);
        initViews();
    }

    @Override
    protected void onMainServiceConnected() {
        super.onMainServiceConnected();
        // The first load waits for the main service connection instead of starting in onCreate.
        mRefreshView.startRefresh();
    }

    @Override
    public void onRefreshStarted(View view) {
        requestRechargeRecordList(0, PAGE_SIZE);
    }

    /**
     * Binds each String[] in the activity's mRechargeRecordList to a row, reading the outer list
     * directly, so rows show whatever the last successful reply stored.
     */
    private final class RechargeRecordAdapter extends BaseListAdapter {

        public RechargeRecordAdapter(ListView listView) {
            super(listView);
        }

        @Override
        public int getCount() {
            return mRechargeRecordList != null ? mRechargeRecordList.size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = getLayoutInflater().inflate(R.layout.layout_recharge_list_item, null);
            TextView time = (TextView) v.findViewById(R.id.recharge_time);
            time.setText(mRechargeRecordList.get(position)[0]);
            TextView coin = (TextView) v.findViewById(R.id.recharge_star_coin);
            // The coin column is the star_coin_count string formatted with the stored count and
            // prefixed with "+".
            coin.setText("+" + getString(R.string.star_coin_count,
                    mRechargeRecordList.get(position)[2]));
            TextView via = (TextView) v.findViewById(R.id.recharge_type);
            via.setText(mRechargeRecordList.get(position)[3]);
            // Only even positions (0, 2, 4 and so on) get a white background; odd rows keep the
            // layout's own background, so rows alternate.
            if ((position & 0x01) != 1) {
                v.setBackgroundColor(Color.WHITE);
            }
            return v;
        }
    }
}
