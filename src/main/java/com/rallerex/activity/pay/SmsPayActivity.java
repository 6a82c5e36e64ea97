/*
 * Lets a logged-in user buy coins by phone SMS payment. One of five amount buttons sets the
 * amount, and the coin label is recalculated from it. The recharge button asks the server for an
 * order URL and then opens MActivity_vpaysmszf. onCreate and onClick share mSelectedMoney and
 * mPreviousView, and the highlighted button is always the one whose tag set the amount. A
 * first-recharge bonus text is fetched once on creation and is shown or hidden depending on the
 * reply.
 */
package com.rallerex.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.rallerex.activity.activity.LoginActivity;
import com.rallerex.activity.pay.amount.PayAmounts;
import com.vsofo.vpaysmszf.MActivity_vpaysmszf;
import com.vsofo.vpaysmszf.c;
import com.vsofo.vpaysmszf.d;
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
import com.xiuba.lib.model.SmsOrderIdResult;
import com.xiuba.lib.model.UserInfoResult;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;

public class SmsPayActivity extends BaseSlideClosableActivity implements View.OnClickListener {
	private TextView mRechargeCoinsTextView;
	private View mPreviousView;
	/**
	 * Amount sent as "mz" with the order request. onCreate highlights select_money_5 to match this
	 * default, so changing one means changing the other.
	 */
	private int mSelectedMoney = PayAmounts.Amount.FIVE.getValue(); // 默认选中5元
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_recharge_use_phone);
		mPreviousView = findViewById(R.id.select_money_5);
		mPreviousView.setSelected(true);
		mRechargeCoinsTextView = findViewById(R.id.recharge_star_coin);
		// Coins shown are amount × 10 × 5, that is 50 per unit. onClick repeats the same formula,
		// and both must stay equal.
		mRechargeCoinsTextView.setText(getString(R.string.exchange_output_number, (mSelectedMoney * 10) * 5));
		
		findViewById(R.id.select_money_5).setOnClickListener(this);
		findViewById(R.id.select_money_10).setOnClickListener(this);
		findViewById(R.id.select_money_15).setOnClickListener(this);
		findViewById(R.id.select_money_20).setOnClickListener(this);
		findViewById(R.id.select_money_30).setOnClickListener(this);
		findViewById(R.id.btn_recharge).setOnClickListener(this);
		
		updateFirstRecharge();
	}

	@Override
	public void onClick(View v) {
		// Only the recharge button has its own case. Every other registered view is an amount
		// button, read through its tag.
		switch (v.getId()) {
		case R.id.btn_recharge:
			startPay(mSelectedMoney);
			break;

		default:	// 充值金额选择
			Object tag = v.getTag();
			if (tag != null) {
				try {
					// The tag is cast to String and parsed before any selection changes. A tag
					// like "abc" is caught and logged, and it leaves the old amount and highlight
					// untouched. Tag "20" gives an amount of 20 and a label of 1000 coins.
					mSelectedMoney = Integer.valueOf((String)tag);
					mPreviousView.setSelected(false);
					v.setSelected(true);
					mPreviousView = v;
					mRechargeCoinsTextView.setText(getString(R.string.exchange_output_number, (((mSelectedMoney * 10) * 5))));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		return;
	}

	private void startPay(int money) {
		// Guests are sent to LoginActivity instead. The selected amount is kept, so recharge can
		// be tapped again after logging in.
		if (!LoginManager.isLoggedIn()) {
			ToastUtils.show(R.string.please_login, Toast.LENGTH_SHORT);
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			ToastUtils.showProgress(this, getString(R.string.requesting_order_number));
			UserInfoResult userInfoResult = UserInfoHolder.getUserInfo();
			// Relies on UserInfoHolder returning a user whenever LoginManager reports a login.
			long userId = userInfoResult.getData().getId();

			// The user id is sent twice, as payUserId and as custom, along with the amount as mz.
			new RequestBuilder<SmsOrderIdResult>(SmsOrderIdResult.class, ApiConfig.getBaseUrl(), "sms/order_id")
				.addParam("payUserId", userId)
				.addParam("mz", money)
				.addParam("custom", userId)
				.execute(new ResultCallback() {

					@Override
					public void onSuccess(BaseResult holder) {
						SmsOrderIdResult orderResult = (SmsOrderIdResult) holder;
                        // Dismissed first, so the spinner clears even when no URL comes back.
                        ToastUtils.dismissProgress();

                        String url = orderResult.getData().getUrl();
                        // This implementation shows the returned info text for every status, and
                        // refreshes this activity only when the status is 100.
                        c payCallback = new c() {
                            @Override
                            public void a(int statusCode, String info) {
                                ToastUtils.show(info, Toast.LENGTH_SHORT);
                                if (100 == statusCode) {
                                    // ok
                                    ActivityRefresher.refresh(SmsPayActivity.this);
                                }
                            }
                        };
                        // With a null URL the request ends with no further effect: the spinner is
                        // already gone and no payment screen opens.
                        if (url != null) {
                            // The callback, the URL, this activity and a merchant label are
                            // assigned on the object from d.a(). MActivity_vpaysmszf is then
                            // started from the activity stored there.
                            d payService = d.a();
                            payService.a = payCallback;
                            payService.g = url;
                            payService.d = SmsPayActivity.this;
                            payService.h = "示例商户";
                            Intent intent = new Intent(payService.d, MActivity_vpaysmszf.class);
                            payService.d.startActivity(intent);
                        }
					}

					@Override
					public void onFailure(BaseResult holder) {
						// On failure only the spinner and a toast change, and no retry is made.
						ToastUtils.dismissProgress();
						ToastUtils.show(R.string.request_order_number_fail, Toast.LENGTH_SHORT);
					}
				});
		}
	}

	private void updateFirstRecharge() {
		String accessToken = (String) CacheUtils.getInstance().get("AccessToken");
		RechargeApi.firstRechargeAward(accessToken).execute(new ResultCallback() {

			@Override
			public void onSuccess(BaseResult holder) {
				String firstRechargeInfo = "";
				FirstRechargeAwardResult firstRechargeInfoHolder = (FirstRechargeAwardResult) holder;
				// The bonus is shown only when the flag is set and the info array is not empty.
				// The entries are joined with no separator, so ["A","B"] shows "AB". No bonus and
				// a failed request both hide the view.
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
		// Hides the soft keyboard for whichever view currently has focus.
		KeyboardUtils.hideSoftInput(getCurrentFocus());
	}
}
