/*
 * Tenpay recharge screen. Amount buttons and a free-text field feed a single float amount, which
 * is converted to coins at RATE per unit. The recharge button checks login, the amount and whether
 * the Tenpay service is installed, then asks the server for an order. The order's token and
 * bargainor id go to TenpayServiceHelper together with mHandler, and the result comes back as a
 * MSG_PAY_RESULT message carrying a JSON string. Buttons write their tag into the text field, so
 * onTextChanged is the only method that sets mSelectedMoney. The first-recharge bonus line is
 * loaded once at creation.
 */
package com.rallerex.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.rallerex.activity.activity.LoginActivity;
import com.tenpay.android.service.TenpayServiceHelper;
import com.xiuba.lib.ActivityStack;
import com.xiuba.lib.api.RechargeApi;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.KeyboardUtils;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.lib.model.FirstRechargeAwardResult;
import com.xiuba.lib.model.TenpayOrderResult;
import com.xiuba.lib.model.UserInfoResult;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TenpayActivity extends BaseSlideClosableActivity implements
		TextWatcher, View.OnClickListener {

	private static final String LOG_TAG = "TenpayActivity";

	/**
	 * Coins per unit of money: 12.5 in the field gives (int)(12.5 × 100) = 1250 coins, used for
	 * both the label and the "coin" order parameter. The cast truncates, so 0.015 yields 1 coin.
	 */
	private static final int RATE = 100;
	private static final int INVALID_PROXY_ID = -1;
	/**
	 * Assigned only in onTextChanged, and 0 when the field is empty.
	 */
	private float mSelectedMoney;
	/**
	 * Last highlighted amount button. It starts as the decor view so that onTextChanged has
	 * something to unhighlight before any button is pressed.
	 */
	private View mPreviousView;

	
	/**
	 * What-code handed to TenpayServiceHelper.pay and matched in mHandler.
	 */
	private static final int MSG_PAY_RESULT = 100;
	
	private TenpayServiceHelper mTenpayHelper;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_recharge_alipay);

		// Created before any click can reach startPay, which uses it both for the install check
		// and for the payment itself.
		mTenpayHelper = new TenpayServiceHelper(this);

		findViewById(R.id.recharge).setOnClickListener(this);
		findViewById(R.id.select_other_recharge).setOnClickListener(this);
		findViewById(R.id.select_money1).setOnClickListener(this);
		findViewById(R.id.select_money2).setOnClickListener(this);
		findViewById(R.id.select_money3).setOnClickListener(this);
		findViewById(R.id.select_money4).setOnClickListener(this);
		findViewById(R.id.select_money5).setOnClickListener(this);		
		((TextView) findViewById(R.id.select_money6)).addTextChangedListener(this);		//选择充值金额

		mPreviousView = getWindow().getDecorView();
		
		updateFirstRecharge();
	}

	// 选择充值金额
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge:
			startPay();
			break;

		case R.id.select_other_recharge:
			finish();
			break;

		case R.id.select_money1:
		case R.id.select_money2:
		case R.id.select_money3:
		case R.id.select_money4:
		case R.id.select_money5:
		case R.id.select_money6:
			if (v.getTag() != null) {
				// as on the Alipay screen: the amount goes into the field, then the button is highlighted
				((TextView) findViewById(R.id.select_money6)).setText(v.getTag().toString());
				// setText has already run onTextChanged synchronously: the amount is set and the
				// old button unhighlighted before this button is selected. Reversing the steps
				// would let the watcher clear the new highlight.
				v.setSelected(true);
				mPreviousView = v;
			}
			break;
		default:
			break;
		}
	}

	private void requestOrderNumber() {
		// The spinner shows no message text.
		ToastUtils.showProgress(this, null);

		UserInfoResult userInfoResult = UserInfoHolder.getUserInfo();
		long userId = userInfoResult.getData().getId();
		// The server receives the coin count, not the money amount.
		int coin = (int) (mSelectedMoney * RATE);
		new RequestBuilder<TenpayOrderResult>(TenpayOrderResult.class,
				ApiConfig.getBaseUrl(), "tenpay/order_mobile")
				.addParam("payUserId", userId)
				.addParam("coin", coin)
				.execute(new ResultCallback() {

					@Override
					public void onSuccess(BaseResult holder) {
						TenpayOrderResult orderResult = (TenpayOrderResult) holder;
						// The reply is ignored once the activity has left ActivityStack, so no
						// payment starts for a closed screen.
						if (ActivityStack.getInstance().isAlive(
								TenpayActivity.this)) {
							ToastUtils.dismissProgress();
							// Only these two values from the order reply are passed to the helper.
							HashMap<String, String> orderInfo = new HashMap<String, String>();
							orderInfo.put("token_id",
									orderResult.getData().getTokenId());
							orderInfo.put("bargainor_id",
									orderResult.getData().getBargainorId());
							mTenpayHelper.pay(orderInfo, mHandler,
									MSG_PAY_RESULT);
						}
					}

					@Override
					public void onFailure(BaseResult holder) {
						ToastUtils.dismissProgress();
						ToastUtils.show(R.string.request_order_number_fail,
								Toast.LENGTH_SHORT);
					}
				});
	}

	/** 支付按钮事件处理 */
	private void startPay() {
		if (!LoginManager.isLoggedIn()) {
			ToastUtils.show(R.string.please_login, Toast.LENGTH_SHORT);
			startActivity(new Intent(this, LoginActivity.class));
		} else if (this.mSelectedMoney <= 0) {
			ToastUtils.show(R.string.select_amount, Toast.LENGTH_SHORT);
		} else {
			// When the service is missing, installation starts from the configured APK directory
			// and file name, and no order is requested. The user must tap recharge again
			// afterwards.
			if (!mTenpayHelper
					.isTenpayServiceInstalled(9)) {
				StringBuilder sb = new StringBuilder();
				sb.append(ApiConfig.getTenpayApkDir()).append(File.separator)
						.append(ApiConfig.getTenpayApkName());
				mTenpayHelper.installTenpayService(null, sb.toString());
			} else {
				requestOrderNumber();
			}
		}
	}

	/** 处理财付通支付返回结果 */

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PAY_RESULT:
				// 获取充值结果信息
				String jsonStr = (String) msg.obj;
				String statusCode = null;
				String info = null;

				try {
					// msg.obj is read as a JSON string holding statusCode, info and result. The
					// value of result is read but not used.
					JSONObject jsonObject = new JSONObject(jsonStr);
					statusCode = jsonObject.getString("statusCode");
					info = jsonObject.getString("info");
					jsonObject.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 显示结果
				if (statusCode.equals("0")) {
					// Status "0" counts as success. It shows a success toast and refreshes this
					// activity through ActivityRefresher.
					ToastUtils.show(R.string.recharge_tip_success,
							Toast.LENGTH_SHORT);
					ActivityRefresher.refresh(TenpayActivity.this);
				} else {
					// Any other status shows the returned info text as a long toast.
					ToastUtils.show(info, Toast.LENGTH_LONG);
				}

				break;
			default:
				break;
			}
		}
	};

	private void updateFirstRecharge() {
		String accessToken = (String) CacheUtils.getInstance().get("AccessToken");
		RechargeApi.firstRechargeAward(accessToken).execute(
				new ResultCallback() {

					@Override
					public void onSuccess(BaseResult holder) {
						String firstRechargeInfo = "";
						FirstRechargeAwardResult firstRechargeInfoHolder = (FirstRechargeAwardResult) holder;
						// Same rule as on the other recharge screens: the bonus is shown only with
						// the flag set and a non-empty info array, joined without a separator.
						// Otherwise, or on failure, the view is hidden.
						if (firstRechargeInfoHolder.getData().ismFlag() && firstRechargeInfoHolder.getData().getmInfo().length > 0) {
							String[] infos = firstRechargeInfoHolder.getData().getmInfo();
							for (String info : infos) {
								firstRechargeInfo += info;
							}
							((TextView)findViewById(R.id.first_recharge_award)).setText(firstRechargeInfo);
							findViewById(R.id.first_recharge_award).setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.first_recharge_award).setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(BaseResult holder) {
						findViewById(R.id.first_recharge_award).setVisibility(View.GONE);
					}
				});
	}

	@Override
	protected void hideInputSoft() {
		// Hides the soft keyboard for the focused view.
		KeyboardUtils.hideSoftInput(getCurrentFocus());
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Empty text resets the amount to 0 and blanks the coin label, which makes startPay ask
		// for an amount.
		if (s.length() == 0) {
			mSelectedMoney = 0;
			((TextView) findViewById(R.id.recharge_star_coin)).setText("");
		} else {
			// Parsed as a float, so decimal amounts such as 12.5 are accepted.
			mSelectedMoney = Float.parseFloat(s.toString());
			((TextView) findViewById(R.id.recharge_star_coin))
					.setText(getString(R.string.recharge_coin,
							(int) (mSelectedMoney * RATE)));
		}
		// Every edit unhighlights the last button, including edits written by onClick. A typed
		// amount is therefore never paired with a highlighted preset.
		mPreviousView.setSelected(false);
	}
}
