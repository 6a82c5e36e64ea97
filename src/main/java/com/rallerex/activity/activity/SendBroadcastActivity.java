/*
 * Sends a broadcast message to the room whose id is passed in the intent. onResume fetches how
 * many horns the user holds and shows the count. Sending uses a horn when that count is above
 * zero, and otherwise charges COST_PER_BROADCAST coins, deducted from the locally cached finance
 * record. The input hint counts down from MAX_BROADCAST_CONTENT_LEN characters, and an expression
 * panel bound to the same EditText can be toggled in place of the keyboard. Both sending paths
 * post the request and finish the screen without waiting for the reply.
 */
package com.rallerex.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.Finance;
import com.xiuba.lib.model.HornResult;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.KeyboardUtils;
import com.xiuba.lib.util.LoadingUtils;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.util.RechargeLauncher;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.lib.widget.expression.ExpressionPanel;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;
import com.xiuba.sdk.util.params.CommonParams;
import com.xiuba.sdk.util.StringUtil;

public class SendBroadcastActivity extends BaseSlideClosableActivity implements View.OnClickListener {
    /**
     * Intent extra key for the target room; a missing extra leaves mRoomId at -1.
     */
    public static final String ROOM_ID = "room_id";
    private static final int COST_PER_BROADCAST = 500;   // 发送一次广播的费用(星币)

    private static final int MAX_BROADCAST_CONTENT_LEN = 50;

    private EditText mInputMessageEditText;
    private long mRoomId;
    /**
     * Horn count from the last horn_info reply. It stays 0 until a reply arrives, so earlier sends
     * pay with coins, and it also sets the request's horn flag.
     */
    private long mHornCount;

    /**
     * Checks run in order: empty content, then login, then horns, then coins. The overload below
     * performs the request itself.
     */
    private void sendBroadcast() {
        String content = mInputMessageEditText.getText().toString();
        if (StringUtil.isEmpty(content)) {
            ToastUtils.show(R.string.pls_input_broadcast_content, Toast.LENGTH_SHORT);
            return;
        }

        if (LoginManager.isLoggedIn()) {
            if (mHornCount > 0) {  // 消耗喇叭
                sendBroadcast(content);
                KeyboardUtils.hideSoftInput(mInputMessageEditText);
                finish();
            } else {  // 消耗星币
                Finance finance = UserInfoHolder.getUserInfo().getData().getFinance();
                long coinCount = finance.getCoinCount();
                // The balance must be strictly above the cost. With 800 coins the send goes
                // through and the cached balance becomes 300; with exactly 500 the user is sent to
                // recharge.
                if (coinCount > COST_PER_BROADCAST) {
                    sendBroadcast(content);
                    // The cached balance and spend total change right after the request is queued,
                    // before the server answers; the reply does not touch them.
                    finance.setCoinCount(coinCount - COST_PER_BROADCAST);
                    finance.setCoinSpendTotal(finance.getCoinSpendTotal() + COST_PER_BROADCAST, true);
                    KeyboardUtils.hideSoftInput(mInputMessageEditText);
                    finish();
                } else {
                    ToastUtils.show(R.string.money_not_enough, Toast.LENGTH_SHORT);
                    RechargeLauncher.launch(this);
                }
            }
        } else {
            // When not logged in, the user is sent to LoginActivity and the typed content stays in
            // the box.
            ToastUtils.show(R.string.please_login, Toast.LENGTH_SHORT);
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    private void sendBroadcast(String content) {
        String token = UserInfoHolder.getAccessToken();
        long roomId = mRoomId;
        // The request path is the base URL plus "room/broadcast", the token and the room id. horn
        // is sent as 1 when at least one horn is held and 0 otherwise, matching the payment branch
        // chosen in sendBroadcast().
        new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "room/broadcast")
                .appendPath(token)
                .appendPath(Long.valueOf(roomId))
                .addParam("content", content)
                .addParam("horn", mHornCount > 0 ? 1 : 0)
                .addParam("qd", CommonParams.getParams().get("f"))
                .execute(new ResultCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        // Both callbacks dismiss the loading indicator; only success asks
                        // ActivityRefresher to refresh.
                        ActivityRefresher.refresh(SendBroadcastActivity.this,
                                true, false, false, false, false, false);
                        LoadingUtils.dismiss();
                    }

                    @Override
                    public void onFailure(BaseResult failedResult) {
                        LoadingUtils.dismiss();
                    }
                });
    }

    @Override
    public void finish() {
        // The keyboard is hidden after super.finish, so it is closed on every finish path.
        super.finish();

        KeyboardUtils.hideSoftInput(mInputMessageEditText);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_send_btn:
                sendBroadcast();
                break;
            case R.id.expression_btn:
                // The expression button toggles the panel. Showing it also hides the soft
                // keyboard; hiding it leaves the keyboard as it is.
                View expandLayout = findViewById(R.id.id_broadcast_expression_layout);
                if (expandLayout.getVisibility() != View.VISIBLE) {
                    expandLayout.setVisibility(View.VISIBLE);
                    KeyboardUtils.hideSoftInput(mInputMessageEditText);
                } else {
                    expandLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_send_broadcast);

        Intent intent = getIntent();
        mRoomId = intent.getLongExtra(ROOM_ID, -1);

        mInputMessageEditText = (EditText) findViewById(R.id.input_box);
        mInputMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                TextView lengthHint = (TextView) findViewById(R.id.length_hint);
                // Shows the characters left; for example, 12 typed characters leave 38.
                lengthHint.setText(getString(R.string.length_hint, MAX_BROADCAST_CONTENT_LEN - editable.length()));
            }
        });

        TextView lengthHint = (TextView) findViewById(R.id.length_hint);
        // The initial hint shows the full 50 before any typing.
        lengthHint.setText(getString(R.string.length_hint, MAX_BROADCAST_CONTENT_LEN));

        findViewById(R.id.expression_btn).setOnClickListener(this);
        findViewById(R.id.id_send_btn).setOnClickListener(this);
        TextView broadcastText = (TextView) findViewById(R.id.id_broadcast_num);
        // The horn count shows 0 until onResume's request returns.
        broadcastText.setText(getString(R.string.broadcast_hint, 0));

        ExpressionPanel layout = (ExpressionPanel) findViewById(R.id.id_broadcast_expression_layout);
        layout.bindEditText(mInputMessageEditText);
        // The panel receives the same 50-character limit that the hint counts against.
        layout.setMaxLength(MAX_BROADCAST_CONTENT_LEN);

        LoadingUtils.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without a cached token no request is made, and mHornCount keeps its previous value.
        String token = (String) CacheUtils.getInstance().get("AccessToken");
        if (token == null) {
            return;
        }

        new RequestBuilder<HornResult>(HornResult.class, ApiConfig.getBaseUrl(), "/user/horn_info")
                .appendPath(token)
                .addParam("qd", CommonParams.getParams().get("f"))
                .execute(new ResultCallback() {
                    @Override
                    public void onSuccess(BaseResult baseResult) {
                        HornResult result = (HornResult) baseResult;
                        // Updates both the count used by the next send and the label; a failed
                        // request leaves both unchanged.
                        mHornCount = result.getData().getHorn();
                        TextView broadcastText = (TextView) findViewById(R.id.id_broadcast_num);
                        broadcastText.setText(getString(R.string.broadcast_hint, mHornCount));
                    }

                    @Override
                    public void onFailure(BaseResult failedResult) {
                    }
                });
    }
}
