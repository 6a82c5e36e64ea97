/*
 * Shows the signed-in user's sent-gift history as a paged list with pull-to-refresh and load-more.
 * A refresh asks for page 1. A load-more asks for the page after those already held and passes the
 * timestamp of the last shown record. Each successful answer is merged into one held result, which
 * the adapter reads directly, and is written to the cache under "cost_log"; on resume that cached
 * result is shown instead of a new request. Request failures and a missing access token both end
 * the current refresh or load as failed.
 */
package com.rallerex.activity.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.rallerex.activity.adapter.BaseListAdapter;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.ReceiveSendGiftRecordResult;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.ResultMerger;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.xiuba.lib.widget.abc_pull_to_refresh.hint.SendGiftEmptyView;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.LoadStateProvider;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnLoadListener;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnRefreshListener;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;
import com.xiuba.sdk.util.DateUtils;
import com.xiuba.sdk.util.params.CommonParams;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SendGiftRecordActivity extends BaseSlideClosableActivity implements OnRefreshListener, OnLoadListener, LoadStateProvider {
  /**
   * Page size sent with every request; getPage also uses it to turn the stored page and size back
   * into a page number.
   */
  private static final int SIZE = 20;
  private RecordAdapter mAdapter;
  /**
   * Whether the server reported that no further records exist; set from the latest answer or the
   * cached result, and reported to the refresh layout through isAllLoaded.
   */
  private boolean mAllDataLoaded = false;
  private RefreshLoadLayout mRefreshView;
  /**
   * The merged records shown so far, null until the first answer or cache hit; the adapter and the
   * paging helpers both read it.
   */
  private ReceiveSendGiftRecordResult mSendGiftRecordResult;
  /**
   * Formats each record's timestamp as date and time in the device's default time zone.
   */
  private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  /**
   * The flag comes from the page just received, not from the merged result, so the latest answer
   * decides.
   */
  private void checkIfAllDataLoaded(ReceiveSendGiftRecordResult giftLogResult) {
    this.mAllDataLoaded = giftLogResult.isAllDataLoaded();
  }

  /**
   * Returns the timestamp of the last held record, which is sent as the "lend" cursor on
   * load-more; returns 0 for a refresh or when no record is held.
   */
  private long getLatestTime(boolean isRefresh) {
    if (isRefresh || this.mSendGiftRecordResult == null || this.mSendGiftRecordResult.getDataList().size() == 0) {
      return 0;
    }
    return this.mSendGiftRecordResult.getDataList().get(this.mSendGiftRecordResult.getDataList().size() - 1).getTimeStamp();
  }

  /**
   * Derives the next page from the held result: with page 2 and size 20 stored, (2 * 20) / 20 + 1
   * gives page 3; with nothing held it asks for page 1. Integer division drops any remainder, so a
   * stored size other than SIZE can round down.
   */
  private int getPage() {
    return (this.mSendGiftRecordResult != null) ? ((this.mSendGiftRecordResult.getPage() * this.mSendGiftRecordResult.getSize()) / SIZE) + 1 : 1;
  }

  /**
   * Registers this activity with the refresh layout as refresh listener, load listener and
   * load-state provider, sets its status texts and attaches the adapter; it needs setContentView
   * to have run first so the layout can be found.
   */
  private void initViews() {
    this.mRefreshView = (RefreshLoadLayout) findViewById(R.id.lv_recharge_record);
    this.mRefreshView.setOnRefreshListener(this);
    this.mRefreshView.setOnLoadListener(this);
    this.mRefreshView.enableLoadMore();
    this.mRefreshView.setLoadingText(getResources().getString(R.string.requesting_send_gift_log));
    this.mRefreshView.setEmptyText(getResources().getString(R.string.send_gift_log_empty));
    this.mRefreshView.setFailText(getResources().getString(R.string.send_gift_log_fail));
    this.mRefreshView.setLoadStateProvider(this);
    this.mAdapter = new RecordAdapter(this.mRefreshView.getListView());
    this.mRefreshView.getListView().setAdapter(this.mAdapter);
    this.mRefreshView.getListView().setHeaderDividersEnabled(false);
    this.mRefreshView.getListView().setFooterDividersEnabled(false);
    this.mRefreshView.setEmptyHintView(new SendGiftEmptyView(this));
  }

  /**
   * Sends one request for the sent-gift log: the access token goes into the path, and page, size,
   * the date window, the record type, the lend cursor and a "qd" value from the common params go
   * in as parameters. isRefresh decides whether the answer replaces or extends the held list, and
   * which completion the layout receives.
   */
  private void requestCostRecordList(int page, int size, boolean isRefresh) {
    String accessToken = UserInfoHolder.getAccessToken();
    // Nothing is sent when no access token is held; the refresh or load then ends as failed.
    if (accessToken != null) {
      RequestBuilder requestBuilder = new RequestBuilder(ReceiveSendGiftRecordResult.class, ApiConfig.getBaseUrl(), "user/cost_log");
      long lastTime = getLatestTime(isRefresh);
      // Query window: the 30 days ending one day from now
      long time = System.currentTimeMillis() + 86400000;
      requestBuilder.appendPath(accessToken).addParam("page", page).addParam("size", size).addParam("stime", DateUtils.format(time - 2592000000L, "-")).addParam("etime", DateUtils.format(time, "-")).addParam("type", "send_gift").addParam("lend", lastTime).addParam("qd", CommonParams.getParams().get("f")).execute(new ResultCallback() {
        @Override
        public void onSuccess(BaseResult baseResult) {
          ReceiveSendGiftRecordResult result = (ReceiveSendGiftRecordResult) baseResult;
          // The answer is stamped with the page and size that were requested, and getPage reads
          // them on the next load-more.
          result.setPage(page);
          result.setSize(size);
          SendGiftRecordActivity.this.checkIfAllDataLoaded(result);
          // On refresh, null is passed instead of the held result, so earlier pages are left out
          // of the merge; on load-more the new page joins the held records before the adapter is
          // told to redraw.
          SendGiftRecordActivity.this.mSendGiftRecordResult = (ReceiveSendGiftRecordResult) ResultMerger.merge(isRefresh ? null : SendGiftRecordActivity.this.mSendGiftRecordResult, result);
          SendGiftRecordActivity.this.mAdapter.notifyDataSetChanged();
          if (isRefresh) {
            SendGiftRecordActivity.this.mRefreshView.onRefreshComplete(true);
          } else {
            SendGiftRecordActivity.this.mRefreshView.onLoadComplete(true);
          }
          // Caching the merged result lets onResume show it without making a new request.
          CacheUtils.getInstance().put("cost_log", SendGiftRecordActivity.this.mSendGiftRecordResult);
        }

        @Override
        public void onFailure(BaseResult result) {
          if (isRefresh) {
            SendGiftRecordActivity.this.mRefreshView.onRefreshComplete(false);
          } else {
            SendGiftRecordActivity.this.mRefreshView.onLoadComplete(false);
          }
        }
      });
    } else if (isRefresh) {
      this.mRefreshView.onRefreshComplete(false);
    } else {
      this.mRefreshView.onLoadComplete(false);
    }
  }

  /**
   * Read by the refresh layout, which receives this activity as its load-state provider in
   * initViews.
   */
  @Override
  public boolean isAllLoaded() {
    return this.mAllDataLoaded;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_recharge_list);
    initViews();
  }

  @Override
  public void onLoadStarted(View view) {
    // Load-more asks for the page after those already held, using the last held timestamp as the
    // cursor.
    requestCostRecordList(getPage(), SIZE, false);
  }

  @Override
  public void onRefreshStarted(View view) {
    // A refresh always starts over at page 1.
    requestCostRecordList(1, SIZE, true);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Takes the cached result on every resume. When one exists, the list is redrawn from it and
    // the layout's refresh state is closed as successful, so no request is made.
    this.mSendGiftRecordResult = (ReceiveSendGiftRecordResult) CacheUtils.getInstance().get("cost_log");
    if (this.mSendGiftRecordResult != null) {
      checkIfAllDataLoaded(this.mSendGiftRecordResult);
      this.mRefreshView.onRefreshComplete(true);
      this.mAdapter.notifyDataSetChanged();
      return;
    }
    // When nothing is cached, the layout is asked to start a refresh.
    this.mRefreshView.startRefresh();
  }

  /**
   * Holds the four text views of one row, so getView looks them up only once per inflated row; the
   * coin colour is also set here, once per row.
   */
  private final class CostRecordViewHolder {
    private TextView coinsView;
    private TextView giftInfoView;
    private TextView receiverNameView;
    private TextView timeView;

    public CostRecordViewHolder(View convertView) {
      this.receiverNameView = (TextView) convertView.findViewById(R.id.txt_cost_log_receiver_name);
      this.giftInfoView = (TextView) convertView.findViewById(R.id.txt_cost_log_gift_info);
      this.timeView = (TextView) convertView.findViewById(R.id.txt_cost_log_time);
      this.coinsView = (TextView) convertView.findViewById(R.id.txt_cost_log_coins);
      this.coinsView.setTextColor(SendGiftRecordActivity.this.getResources().getColor(R.color.send_gift_coin_text));
    }
  }

  private final class RecordAdapter extends BaseListAdapter {
    public RecordAdapter(ListView listView) {
      super(listView);
    }

    @Override
    public final int getCount() {
      // Gives zero rows while nothing is held, which also keeps getView from reading a null
      // result.
      return SendGiftRecordActivity.this.mSendGiftRecordResult != null ? SendGiftRecordActivity.this.mSendGiftRecordResult.getDataList().size() : 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
      // New rows are inflated and tagged with their holder; recycled rows reuse that tag.
      if (convertView == null) {
        convertView = SendGiftRecordActivity.this.getLayoutInflater().inflate(R.layout.cost_record_item, null);
        convertView.setTag(new CostRecordViewHolder(convertView));
      }
      ReceiveSendGiftRecordResult.Data data = SendGiftRecordActivity.this.mSendGiftRecordResult.getDataList().get(position);
      CostRecordViewHolder holder = (CostRecordViewHolder) convertView.getTag();
      int count = data.getSession().getGiftData().getCount();
      holder.receiverNameView.setText(data.getSession().getGiftData().getStarName());
      holder.giftInfoView.setText(data.getSession().getGiftData().getGiftName() + " x " + count);
      // The timestamp is treated as milliseconds since the epoch, which is what Date expects.
      holder.timeView.setText(SendGiftRecordActivity.this.mSimpleDateFormat.format(new Date(data.getTimeStamp())));
      // Shows the cost as a negative total: a price of 10 coins with a count of 3 gives "-30"
      // followed by the unit text.
      holder.coinsView.setText("-" + (data.getSession().getGiftData().getCoinPrice() * count) + "\u91d1\u5e01");
      return convertView;
    }
  }
}
