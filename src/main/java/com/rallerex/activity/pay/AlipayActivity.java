/*
 * Handles topping up a balance through the Alipay client app. The user picks a preset amount,
 * which fills the amount field, or types an amount; the field's text watcher keeps mSelectedMoney
 * in step. The recharge button checks typed amounts, makes sure the client app is installed and
 * asks the server for signed order info, which goes to AlipayClient along with mHandler. mHandler
 * parses the raw result string and shows a success or failure toast. If the client app is missing,
 * an install prompt is shown, and a package-added receiver, registered in onCreate and removed in
 * onDestroy, starts payment once it is installed. The screen also shows the coin count, the user
 * id and a first-recharge award banner.
 */
package com.rallerex.activity.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.rallerex.activity.pay.alipay.AlipayClient;
import com.rallerex.activity.pay.alipay.AlipayInstallHelper;
import com.rallerex.activity.pay.alipay.AlipayResultParser;
import com.xiuba.lib.ActivityStack;
import com.xiuba.lib.api.RechargeApi;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.AlipayOrderNumberResult;
import com.xiuba.lib.model.Finance;
import com.xiuba.lib.model.FirstRechargeAwardResult;
import com.xiuba.lib.model.UserInfoResult;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.KeyboardUtils;
import com.xiuba.lib.util.RechargeLauncher;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.sdk.request.RequestBuilder;
import com.xiuba.sdk.util.params.CommonParams;

import java.util.List;

public class AlipayActivity extends BaseSlideClosableActivity implements
        TextWatcher, View.OnClickListener {
    private static final String TAG = AlipayActivity.class.getSimpleName();

    private static final int INVALID_PROXY_ID = -1;

    private static final String LOG_TAG = "RechargeActivity";

    /**
     * Amount from the amount field, sent as the cny parameter; 0 means no amount. Presets set it
     * indirectly, because their setText call fires onTextChanged.
     */
    private long mSelectedMoney;
    /**
     * The preset button now marked selected. It starts as the window's decor view, so the
     * setSelected(false) calls always have a target. While it is selected, the recharge button
     * skips the typed-amount checks.
     */
    private View mPreviousView;

    /**
     * The data string of a package-added broadcast names the installed package, so this fires only
     * when the client app itself is installed and then resumes the payment flow.
     */
    private BroadcastReceiver mPackageInstallationListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getDataString(),
                                 "package:com.alipay.android.app")) {
                startPay();
            }
        }

    };

    /**
     * Receives the client's raw result string in msg.obj. Only when resultStatus, success and the
     * parser's code all match the expected values is it a success; anything else, including a
     * missing field (null), shows the failure toast.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            String rawResult = (String) msg.obj;
            String resultStatus = findHopeStr(rawResult, "resultStatus={", "}");
            String success = findHopeStr(rawResult, "success=\"", "\"");
            int payResult = AlipayResultParser.parseResult(rawResult);

            if ("9000".equals(resultStatus) && "true".equals(success)
                    && payResult == 2) {
                ToastUtils.show(R.string.recharge_tip_success, Toast.LENGTH_SHORT);
                ActivityRefresher.refresh(AlipayActivity.this);
            } else {
                ToastUtils.show(R.string.recharge_tip_failure, Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Returns the text between the first start marker and the next end marker after it, or null if
     * any argument is empty or either marker is missing. Example: in a=1;success="true";b=2 with
     * start success=" and end ", posStart points just past the first quote, posEnd finds the next
     * quote, and the result is true.
     */
    private String findHopeStr(String rawResult, String start, String end) {
        if (TextUtils.isEmpty(rawResult) || TextUtils.isEmpty(start)
                || TextUtils.isEmpty(end)) {
            return null;
        }

        int pos = rawResult.indexOf(start);
        if (pos >= 0) {
            int posStart = pos + start.length();
            int posEnd = rawResult.indexOf(end, posStart);
            if (posEnd >= 0) {
                String subStr = rawResult.substring(posStart, posEnd);
                return subStr;
            }
        }
        return null;
    }

    /**
     * With no user info it opens RechargeLauncher instead of requesting. The signed-in user's id
     * is sent both as payer and as recipient.
     */
    private void requestOrderNumber() {
        UserInfoResult userInfoResult = UserInfoHolder.getUserInfo();
        if (userInfoResult == null) {
            RechargeLauncher.launch(this);
            return;
        }
        
        long userId = userInfoResult.getData().getId();
        // The amount is copied when the request is built, so later typing does not change the
        // order being signed.
        final long money = mSelectedMoney;
        new RequestBuilder<AlipayOrderNumberResult>(AlipayOrderNumberResult.class, ApiConfig.getBaseUrl(), "payformobile/ali_mobile_sign")
                .addParam("payUserId", userId)
                .addParam("cny", money)
                .addParam("toUserId", userId)
                .addParam("via", "android")
                .addParam("qd", CommonParams.getParams().get("f"))
                .addParam("merId", "ALIPAY_MERCHANT_ID")
                .addParam("payQd", "chinapay")
                .execute(new ResultCallback<AlipayOrderNumberResult>() {

                    @Override
                    public void onSuccess(AlipayOrderNumberResult result) {
                        // The response can arrive after the activity has closed; in that case
                        // payment is not started.
                        if (!ActivityStack.getInstance().isAlive(AlipayActivity.this)) {
                            return;
                        }

                        ToastUtils.dismissProgress();

                        final String orderNumber = result.getData()
                                .getOrderInfo();
                        new AlipayClient().pay(orderNumber, mHandler,
                                              AlipayActivity.this);
                    }

                    @Override
                    public void onFailure(AlipayOrderNumberResult result) {
                        ToastUtils.dismissProgress();
                        ToastUtils.show(R.string.request_order_number_fail, Toast.LENGTH_SHORT);
                    }
                });
        ToastUtils.showProgress(this, getString(R.string.requesting_order_number));
    }

    private void startPay() {
        // Zero means no preset was picked and nothing was typed, or the field was cleared.
        if (mSelectedMoney != 0) {
            List<PackageInfo> packages = getPackageManager()
                    .getInstalledPackages(0);
            boolean isInstalledAlipayClient = false;
            // Scans every installed package and compares names ignoring case; one match is enough.
            for (int i = 0; i < packages.size(); i++) {
                if (packages.get(i).packageName
                        .equalsIgnoreCase("com.alipay.android.app")) {
                    isInstalledAlipayClient = true;
                    break;
                }
            }

            if (!isInstalledAlipayClient) {
                // The flow stops here; mPackageInstallationListener calls startPay again once the
                // package is installed.
                AlipayInstallHelper.showInstallPrompt(this);
                return;
            }

            requestOrderNumber();
        } else {
            ToastUtils.show(R.string.select_amount, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recharge_alipay);

        findViewById(R.id.recharge).setOnClickListener(this);
        findViewById(R.id.select_other_recharge).setOnClickListener(this);

        findViewById(R.id.select_money1).setOnClickListener(this);
        findViewById(R.id.select_money2).setOnClickListener(this);
        findViewById(R.id.select_money3).setOnClickListener(this);
        findViewById(R.id.select_money4).setOnClickListener(this);
        findViewById(R.id.select_money5).setOnClickListener(this);

        UserInfoResult userInfoResult = UserInfoHolder.getUserInfo();

        // A null user gives null finance here, which selects the else branch below.
        Finance finance = userInfoResult == null ? null : userInfoResult.getData().getFinance();
        // Missing user or finance data shows a coin count of 0 (and no user id).
        if (finance != null) {
            TextView iccTextview = findViewById(R.id.id_coin_count_textview);
            iccTextview.setText(String.valueOf(finance.getCoinCount()));
        } else {
            TextView iccTextview = findViewById(R.id.id_coin_count_textview);
            iccTextview.setText("0");
        }

        TextView userIdTextView = findViewById(R.id.user_id);
        // The user id text comes from UserInfoHolder.getUserId, whether or not user info was found
        // above.
        userIdTextView.setText(UserInfoHolder.getUserId());

        EditText editText = findViewById(R.id.select_money6);
        editText.addTextChangedListener(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package: data URI, so without this scheme the filter
        // would not match them.
        filter.addDataScheme("package");
        registerReceiver(mPackageInstallationListener, filter);
        mPreviousView = getWindow().getDecorView();

        updateFirstRecharge();
    }

    /**
     * Reads the token from the cache under "AccessToken". The award banner is shown only when the
     * flag is set and there is at least one info string; the strings are joined with no separator,
     * so ["A","B"] shows AB. Any failure hides it.
     */
    private void updateFirstRecharge() {
        String accessToken = (String) CacheUtils.getInstance().get(
                "AccessToken");

        RechargeApi.firstRechargeAward(accessToken).execute(new ResultCallback<FirstRechargeAwardResult>() {

            @Override
            public void onSuccess(FirstRechargeAwardResult result) {
                if (result.getData().ismFlag() && result.getData().getmInfo().length > 0) {

                    String[] strings = result.getData().getmInfo();

                    String totalString = "";

                    for (String s : strings) {
                        totalString = totalString + s;
                    }

                    TextView textView = findViewById(R.id.first_recharge_award);
                    textView.setText(totalString);
                    findViewById(R.id.first_recharge_award).setVisibility(
                            View.VISIBLE);

                } else {
                    findViewById(R.id.first_recharge_award).setVisibility(
                            View.GONE);
                }
            }

            @Override
            public void onFailure(FirstRechargeAwardResult data) {
                findViewById(R.id.first_recharge_award).setVisibility(
                        View.GONE);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    /**
     * Every change, including one made by a preset's setText, clears the selection of
     * mPreviousView. An empty field resets the amount to 0.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() == 0) {
            mSelectedMoney = 0L;
        } else {
            mSelectedMoney = Long.parseLong(s.toString());
            mSelectedMoney = Long.parseLong(s.toString());
        }
        mPreviousView.setSelected(false);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
    
    /**
     * Hides the keyboard for whichever view has focus now.
     */
    @Override
    protected void hideInputSoft() {
        KeyboardUtils.hideSoftInput(getCurrentFocus());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mPackageInstallationListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge:
                // a typed amount must be a multiple of 100 and at most 50000
                if (!mPreviousView.isSelected()) {
                    if (mSelectedMoney % 100 != 0) {
                        ToastUtils.show(R.string.money_put_error, Toast.LENGTH_SHORT);
                        break;
                    } else if (mSelectedMoney > 50000L) {
                        ToastUtils.show(R.string.money_put_max, Toast.LENGTH_SHORT);
                        break;
                    }
                }
                startPay();
                break;

            // Any other clicked view with a tag is treated as a preset. The case order does not
            // matter, because the switch matches labels, so select_other_recharge still reaches
            // its case.
            default:
                Object tagObj = v.getTag();
                if (tagObj != null) {
                    EditText textView = findViewById(R.id.select_money6);
                    // setText runs first, and its onTextChanged deselects the old preset. Only
                    // then is v selected; in the reverse order the text change would deselect v
                    // itself.
                    textView.setText(tagObj.toString());
                    textView.setSelection(textView.length());

                    mPreviousView.setSelected(false);
                    v.setSelected(true);
                    mPreviousView = v;
                }
                break;
            case R.id.select_other_recharge:
                finish();
                break;
        }
    }
}
