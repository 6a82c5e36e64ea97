/*
 * Lets the user turn a bean balance into coins: the screen shows the balance passed in the
 * launching intent, previews the coins for the typed amount, and lists past exchanges fetched from
 * the server. Pressing the exchange button checks the amount against the balance on screen and
 * opens a SignAuthDialog, and onAuthCodeConfirmed then calls requestExchange with the amount and
 * the code. On success the shown balance and the held user finance are both lowered, and the
 * record list is fetched again and redrawn through mExchangeRecordList and showExchangeRecords.
 * Both requests run only when an "AccessToken" entry is cached; otherwise they do nothing.
 */
package com.rallerex.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.rallerex.activity.widget.SignAuthDialog;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.ExchangeRecordListResult;
import com.xiuba.lib.model.ExchangeRecordListResult.Data;
import com.xiuba.lib.model.Finance;
import com.xiuba.lib.model.UserInfoResult;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.LoadingUtils;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;
import com.xiuba.sdk.util.params.CommonParams;
import com.xiuba.sdk.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 兑换金币
 */
public class ExchangeActivity extends BaseSlideClosableActivity implements OnClickListener {

	/**
	 * Intent extra key for the starting balance, read as a string and shown as-is in the
	 * bean_count view; later checks parse that view's text back to an int.
	 */
	private static final String BEAN_COUNT = "bean_count";
	/**
	 * Rows for the record list, each {time, bean, coin}; refilled on each non-empty fetch and read
	 * by showExchangeRecords.
	 */
	private List<String[]> mExchangeRecordList = new ArrayList<String[]>();
	private static final int PAGE_SIZE = 50;
	/**
	 * Substring bounds over a formatted "yyyy/MM/dd HH:mm" time of 16 chars: indices 5 to 16 drop
	 * the "yyyy/" prefix and keep "MM/dd HH:mm".
	 */
	private static final int TIME_START_INDEX = 5;
	private static final int TIME_END_SIZE = 16;
	private EditText mEditText;
	private TextView mTextView;

	@Override
	public void onAuthCodeConfirmed(String code) {
		// Parses the field again at confirm time, so the amount sent is whatever the field holds
		// when the code is confirmed, not a value saved when the button was pressed.
		requestExchange(Integer.parseInt(mEditText.getText().toString()), code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_exchange:
			String exchangeCoin = mEditText.getText().toString();
			// An empty field becomes "0", so parseInt does not throw and the zero branch shows its
			// message instead.
			exchangeCoin = "".equals(exchangeCoin) ? "0" : exchangeCoin;
			int exchangeBean = Integer.parseInt(exchangeCoin);
			if (exchangeBean == 0) {
				ToastUtils.show(R.string.exchange_coin_null, Toast.LENGTH_SHORT);
			} else if (StringUtil.isEmpty(mEditText.getText().toString())) {
				ToastUtils.show(R.string.exchange_input_null, Toast.LENGTH_SHORT);
			} else if (Integer.parseInt(mEditText.getText().toString()) > Integer.parseInt(((TextView) findViewById(R.id.bean_count)).getText().toString())) {
				ToastUtils.show(R.string.exchange_coin_lack, Toast.LENGTH_SHORT);
			} else {
				new SignAuthDialog(this, this).show();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_exchange_coin);
		findViewById(R.id.bt_exchange).setOnClickListener(this);
		Intent intent = getIntent();
		TextView textView = (TextView) findViewById(R.id.bean_count);
		textView.setText(intent.getStringExtra(BEAN_COUNT));
		mEditText = (EditText) findViewById(R.id.id_input_num);
		// Number-only input keeps non-digit text out, but a long run of digits can still exceed
		// int range; afterTextChanged catches that case.
		mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		mTextView = (TextView) findViewById(R.id.id_output_num);
		// Loads the first page of up to PAGE_SIZE records as soon as the views exist.
		requestExchangeRecordList(0, PAGE_SIZE);
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputes the preview on every edit: empty or over-balance input previews 0
				// coins, otherwise coins equal the typed number one-for-one, e.g. 30 shows
				// "可获得30金币".
				try {
					if (StringUtil.isEmpty(s.toString())) {
						ToastUtils.show(R.string.exchange_input_null, Toast.LENGTH_SHORT);
						mTextView.setText("可获得0金币");
					} else if (Integer.parseInt(mEditText.getText().toString()) > Integer.parseInt(((TextView) findViewById(R.id.bean_count)).getText().toString())) {
						ToastUtils.show(R.string.exchange_coin_lack, Toast.LENGTH_SHORT);
						mTextView.setText("可获得0金币");
					} else {
						mTextView.setText("可获得" + s + "金币");
					}
				} catch (NumberFormatException e) {
					// Reached when the text does not fit an int, e.g. "99999999999"; clearing the
					// field fires this watcher again with empty text, which then shows the
					// input-empty message and a 0 preview.
					ToastUtils.show(R.string.exchange_coin_lack, Toast.LENGTH_SHORT);
					mEditText.setText("");
				}

			}
		});
	}

	/**
	 * Sends the exchange as path segments user/exchange/{token}/{amount}, with the auth code and
	 * channel as parameters.
	 */
	public void requestExchange(final int exchangeCoin, String authCode) {
		if (CacheUtils.getInstance().contains("AccessToken")) {
			final String token = (String) CacheUtils.getInstance().get("AccessToken");
			new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "user/exchange")
			.appendPath(token)
			.appendPath(exchangeCoin)
			.addParam("via", "android")
			.addParam("auth_code", authCode)
			.addParam("qd", CommonParams.getParams().get("f"))
			.execute(new ResultCallback<BaseResult>() {
				@Override
				public void onSuccess(BaseResult result) {
					ToastUtils.show(R.string.exchange_success, Toast.LENGTH_SHORT);
					TextView outbeanCount = (TextView) findViewById(R.id.bean_count);
					// New balance is the shown balance minus the amount exchanged, e.g. 120 - 50 = 70.
					outbeanCount.setText(String.valueOf(Integer.parseInt(outbeanCount.getText().toString()) - exchangeCoin));
					// Keeps the held user info in step with the new balance, attaching a new
					// Finance object when none is set yet.
					UserInfoResult infoResult = UserInfoHolder.getUserInfo();
					Finance finance = infoResult.getData().getFinance();
					if (finance != null) {
						finance.setBeanCount(Integer.parseInt(outbeanCount.getText().toString()));
					} else {
						finance = new Finance();
						finance.setBeanCount(Integer.parseInt(outbeanCount.getText().toString()));
						infoResult.getData().setFinance(finance);
					}
					// Refetches the first page so the new exchange appears in the record list.
					ExchangeActivity.this.requestExchangeRecordList(0, PAGE_SIZE);
					ActivityRefresher.refresh(ExchangeActivity.this, false, false, false, false, false, false);
					LoadingUtils.dismiss();
				}

				@Override
				public void onFailure(BaseResult result) {
					LoadingUtils.dismiss();
					ToastUtils.show(R.string.exchange_faile, Toast.LENGTH_SHORT);
				}
			});
		}
	}
	/** One row per record: time, beans given, coins got. */
	private void showExchangeRecords() {
		ViewGroup rows = (ViewGroup) findViewById(R.id.id_exchange_record_list);
		// Clears old rows first so redrawing after a refetch does not add duplicate entries.
		rows.removeAllViews();
		for (String[] record : mExchangeRecordList) {
			View row = View.inflate(this, R.layout.layout_exchange_record_item, null);
			((TextView) row.findViewById(R.id.id_exchange_record_time)).setText(record[0]);
			((TextView) row.findViewById(R.id.id_exchange_record_bean)).setText(record[1]);
			((TextView) row.findViewById(R.id.id_exchange_record_coin)).setText(record[2]);
			rows.addView(row);
		}
	}

	/**
	 * Fetches one page of exchange history by access token; an empty page only shows the zero
	 * view, a non-empty page hides it, replaces mExchangeRecordList and redraws.
	 */
	public void requestExchangeRecordList(int page, int size) {
		if (CacheUtils.getInstance().contains("AccessToken")) {
			final String token = (String) CacheUtils.getInstance().get("AccessToken");
			new RequestBuilder<ExchangeRecordListResult>(ExchangeRecordListResult.class, ApiConfig.getBaseUrl(), "user/exchange_log")
			.addParam("access_token", token)
			.addParam("page", page)
			.addParam("size", size)
			.addParam("via", "android")
			.addParam("qd", CommonParams.getParams().get("f"))
			.execute(new ResultCallback<ExchangeRecordListResult>() {

				@Override
				public void onSuccess(ExchangeRecordListResult result) {
					List<Data> list = result.getDataList();
					if(list.size() == 0){
						findViewById(R.id.id_exchange_zero_view).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.id_exchange_zero_view).setVisibility(View.GONE);
						mExchangeRecordList.clear();
						for(Data data:list){
							if(data.getTimestamp() != null){
								// The timestamp string is parsed as epoch milliseconds and
								// formatted in the default time zone, then cut to "MM/dd HH:mm";
								// the cut value is written back into the Data object.
								String timestamp = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(Long.parseLong(data.getTimestamp())));
								data.setTimestamp(timestamp.substring(TIME_START_INDEX, TIME_END_SIZE));
							}
							// A null timestamp becomes an empty time cell.
							String[] array = {data.getTimestamp()==null?"":data.getTimestamp(), String.valueOf(data.getmCoin()), String.valueOf(data.getmCoin())};
							mExchangeRecordList.add(array);
						}
						showExchangeRecords();
					}
				}

				@Override
				public void onFailure(ExchangeRecordListResult result) {

				}

			});
		}
	}
}
