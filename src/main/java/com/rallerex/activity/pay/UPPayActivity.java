/*
 * UnionPay recharge screen. The amount comes from preset buttons or a whole-number text field and
 * is validated on recharge. It is then sent to the server for an order id, which is handed to
 * UPPayAssistEx.startPay. The plugin's outcome returns in onActivityResult as a "pay_result" extra
 * and is shown in a dialog. Presets write their tag into the field, and onTextChanged is the only
 * method that sets mSelectedMoney. Whether mPreviousView is still selected tells onClick if the
 * amount came from a preset. onCreate also fills in the coin count, user id and a styled prompt,
 * then loads the first-recharge bonus line.
 */
package com.rallerex.activity.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.rallerex.activity.activity.LoginActivity;
import com.unionpay.UPPayAssistEx;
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
import com.xiuba.lib.model.Finance;
import com.xiuba.lib.model.FirstRechargeAwardResult;
import com.xiuba.lib.model.UnionpayOrderNumberResult;
import com.xiuba.lib.model.UserInfoResult;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.sdk.util.params.CommonParams;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;

public class UPPayActivity extends BaseSlideClosableActivity implements
		TextWatcher, View.OnClickListener {
	private static final String LOG_TAG = "PayDemo";

	private static final int INVALID_PROXY_ID = -1;
	/**
	 * Whole units parsed from the field, or 0 when the field is empty.
	 */
	private long mSelectedMoney;

	/**
	 * Return codes of UPPayAssistEx.startPay meaning the plugin must be installed or upgraded.
	 * Either one triggers the install prompt in startPay.
	 */
	private static final int PLUGIN_NOT_INSTALLED = -1;
	private static final int PLUGIN_NEED_UPGRADE = 2;

	private View mPreviousView;

	/**
	 * Converts the amount to coins at 100 per unit, so 30 gives 3000.
	 */
	private int computeRechargeCoin() {
		return (int) (this.mSelectedMoney * 100);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Without a data intent no dialog appears. requestCode and resultCode are not checked, so
		 // any returned intent is read as a payment result.
		 if (data == null) {  
             return;  
         }  
       
        String msg = "";  
        // 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消  
        String str = data.getExtras().getString("pay_result");  
        // Matching ignores case. Success also refreshes through ActivityRefresher. Any other value
        // leaves msg empty, and the dialog still appears with no message.
        if (str.equalsIgnoreCase("success")) {  
            msg = "支付成功！";
            ActivityRefresher.refresh(this);
        } else if (str.equalsIgnoreCase("fail")) {  
            msg = "支付失败！";  
        } else if (str.equalsIgnoreCase("cancel")) {  
            msg = "用户取消了支付";  
        }  
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setTitle("支付结果通知");  
        builder.setMessage(msg);  
        builder.setInverseBackgroundForced(true);  
        // The dialog's only button just closes it.
        builder.setNegativeButton("确定",  
                new DialogInterface.OnClickListener() {  
                    @Override  
                    public void onClick(DialogInterface dialog, int which) {  
                        dialog.dismiss();  
                    }  
                });  
        builder.create().show(); 
	}

	// 选择充值金额
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge:
			// A still-selected mPreviousView means a preset was tapped and not edited since, and
			// presets skip both checks. Typed amounts must be multiples of 100 and at most 50000.
			// Typed 150 is rejected, 200 passes, and 60000 gets the maximum message.
			if (!mPreviousView.isSelected() && mSelectedMoney % 100 != 0) {
				ToastUtils.show(R.string.money_put_error, Toast.LENGTH_SHORT);
			} else {
				if (!mPreviousView.isSelected() && mSelectedMoney > 50000) {
					ToastUtils.show(R.string.money_put_max, Toast.LENGTH_SHORT);
				} else {
					tryPay();
				}
			}
			break;

		case R.id.select_other_recharge:
			finish();
			break;

		case R.id.select_money1:
		case R.id.select_money2:
		case R.id.select_money3:
		case R.id.select_money4:
		case R.id.select_money5:
			// The tag becomes the field's text. setText runs onTextChanged synchronously, which
			// sets the amount and clears the old highlight before the tapped button is selected
			// below.
			Object tag = v.getTag();
			if (tag != null) {
				EditText customMoney = findViewById(R.id.select_money6);
				customMoney.setText(tag.toString());
				// Puts the cursor after the inserted digits, so further typing appends.
				customMoney.setSelection(customMoney.length());
				mPreviousView.setSelected(false);
				v.setSelected(true);
				mPreviousView = v;
			}
			break;
		default:
			break;
		}

	}

	private void requestOrderNumber() {
		// If the holder has no user, the login toast is shown and no request is sent.
		UserInfoResult userInfoResult = UserInfoHolder.getUserInfo();

		if (userInfoResult != null) {
			long userId = userInfoResult.getData().getId();
			// Negative amounts are sent as 0: "-5" would go out as cny 0.
			long money = mSelectedMoney >= 0 ? mSelectedMoney : 0;
			
			
			// The order names the user as both payer and recipient and carries the amount as cny.
			// The channel from CommonParams key "f" is sent as qd, along with fixed via and payQd
			// values.
			new RequestBuilder<UnionpayOrderNumberResult>(
					UnionpayOrderNumberResult.class, ApiConfig.getBaseUrl(),
					"unionpayformobile/mobile_upmporder")
					.addParam("merId", "YOUR_MER_ID").addParam("payUserId", userId)
					.addParam("cny", money).addParam("toUserId", userId).addParam("via", "android").addParam("qd", CommonParams.getParams().get("f")).addParam("payQd", "chinapay")
					.execute(new ResultCallback() {

						@Override
						public void onSuccess(BaseResult holder) {
							UnionpayOrderNumberResult orderResult = (UnionpayOrderNumberResult) holder;
							// Only a still-alive activity dismisses the spinner and launches the
							// plugin.
							if (ActivityStack.getInstance().isAlive(
									UPPayActivity.this)) {
								ToastUtils.dismissProgress();
								String orderNumber = orderResult.getOrderId();
								startPay(orderNumber);
							}
						}

						@Override
						public void onFailure(BaseResult holder) {
							ToastUtils.dismissProgress();
							ToastUtils.show(R.string.request_order_number_fail, Toast.LENGTH_SHORT);
						}
					});

			// Shown after the request is dispatched; the callbacks above dismiss it.
			ToastUtils.showProgress(this, getString(R.string.requesting_order_number));
		} else {
			ToastUtils.show(R.string.please_login, Toast.LENGTH_SHORT);
		}
	}

	private void startPay(String orderNumber) {
		// Only the order number varies between calls. The return code alone decides whether the
		// install prompt appears.
		int ret = UPPayAssistEx.startPay(this, null, null, orderNumber, "00");
		if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {  
            // 需要安装或升级插件  
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");  
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");  
              
            // The negative button starts plugin installation, and the positive button only closes
            // the prompt. In neither case is payment retried automatically.
            builder.setNegativeButton("确定",  
                    new DialogInterface.OnClickListener() {  
                      
                        @Override  
                        public void onClick(DialogInterface dialog, int which) {  
                            UPPayAssistEx.installUPPayPlugin(UPPayActivity.this);  
                            dialog.dismiss();  
                        }  
                    });  
            builder.setPositiveButton("取消",  
                    new DialogInterface.OnClickListener() {  
                      
                        @Override  
                        public void onClick(DialogInterface dialog, int which) {  
                            dialog.dismiss();  
                        }  
                    });  
            builder.create().show(); 
		}
	}

	private void tryPay() {
		if (!LoginManager.isLoggedIn()) {
			ToastUtils.show(R.string.please_login, Toast.LENGTH_SHORT);
			startActivity(new Intent(this, LoginActivity.class));
		} else if (mSelectedMoney == 0) {
			ToastUtils.show(R.string.select_amount, Toast.LENGTH_SHORT);
		} else {
			// 请求订单号，然后启动银联插件进行支付
			requestOrderNumber();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_recharge_alipay);
		
		findViewById(R.id.recharge).setOnClickListener(this);
		findViewById(R.id.select_other_recharge).setOnClickListener(this);
		
		String tip1 = getString(R.string.uppay_recharge_prompt_1);
		String tip2 = getString(R.string.uppay_recharge_prompt_2);
		SpannableString spannableString = new SpannableString("*" + tip1 + tip2);
		// Both spans cover indexes 1 to tip1.length()+1, exactly the tip1 text, leaving the
		// leading "*" and tip2 plain. With a 4-character tip1, characters 1–4 are styled and the
		// exclusive end is 5.
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 1, tip1.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);    //粗体    
		spannableString.setSpan(new ForegroundColorSpan(Color.MAGENTA), 1, tip1.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	//洋红色
		((TextView) findViewById(R.id.recharge_prompt)).setText(spannableString);
		findViewById(R.id.recharge_prompt).setVisibility(View.VISIBLE);

		findViewById(R.id.select_money1).setOnClickListener(this);
		findViewById(R.id.select_money2).setOnClickListener(this);
		findViewById(R.id.select_money3).setOnClickListener(this);
		findViewById(R.id.select_money4).setOnClickListener(this);
		findViewById(R.id.select_money5).setOnClickListener(this);
		UserInfoResult userInfoResult = UserInfoHolder.getUserInfo();
		// A missing user skips getData, so guests reach the "0" branch.
		Finance finance = userInfoResult == null ? null : userInfoResult.getData().getFinance();
		// Guests and users without finance data show a coin count of 0 (guests no user id).
		if (finance != null) {
			((TextView) findViewById(R.id.id_coin_count_textview))
					.setText(String.valueOf(finance.getCoinCount()));
		} else {
			((TextView) findViewById(R.id.id_coin_count_textview))
					.setText("0");
		}
		((TextView) findViewById(R.id.user_id)).setText(UserInfoHolder.getUserId());
		
		((EditText)findViewById(R.id.select_money6)).addTextChangedListener(this);
		// Placeholder so that the first edit's setSelected(false) has a target before any preset
		// is tapped.
		mPreviousView = getWindow().getDecorView();
		
		updateFirstRecharge();
	}

	private void updateFirstRecharge() {
		String accessToken = (String) CacheUtils.getInstance().get("AccessToken");
		RechargeApi.firstRechargeAward(accessToken).execute(
				new ResultCallback() {

					@Override
					public void onSuccess(BaseResult holder) {
						String firstRechargeInfo = "";
						FirstRechargeAwardResult firstRechargeInfoHolder = (FirstRechargeAwardResult) holder;
						// The bonus is shown only with the flag set and a non-empty info array,
						// joined without a separator. Otherwise, or on failure, the view is
						// hidden.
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
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.length() == 0) {
			mSelectedMoney = 0;
		} else {
			// Parsed as a long, so only whole amounts are taken.
			mSelectedMoney = Long.parseLong(s.toString());
		}
		// Every edit unhighlights the last button, so a hand-edited amount is treated as typed
		// when recharge is pressed.
		mPreviousView.setSelected(false);
	}
}
