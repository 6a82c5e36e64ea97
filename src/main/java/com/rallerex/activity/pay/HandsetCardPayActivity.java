/*
 * Lets a signed-in user pay with a prepaid phone card: a spinner picks the carrier, face-value
 * buttons pick an amount, and the card number and password are typed in. startPay posts the order
 * to pay/yeepay_wap. When the answer carries an order id, queryOrder polls pay/trade_query through
 * mHandler with a growing delay until an answer holds a callback, and showStatus turns its card
 * status into a toast. mIndex, mPreviousView and the two EditTexts are the state read at pay time,
 * and onDestroy stops the polling loop. A first-recharge award line is fetched when the screen is
 * created.
 */
package com.rallerex.activity.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.xiuba.lib.api.RechargeApi;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.KeyboardUtils;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.lib.model.Finance;
import com.xiuba.lib.model.FirstRechargeAwardResult;
import com.xiuba.lib.model.UserInfoResult;
import com.xiuba.lib.model.YeepayResult;
import com.xiuba.lib.model.YeepayStatusResult;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;

public class HandsetCardPayActivity extends BaseSlideClosableActivity implements View.OnClickListener
{
    /**
     * Spinner labels. CardTypeSelectedListener maps a label to mIndex, and mIndex then picks the
     * same position in NUMCARDS, so the two arrays must stay in the same order.
     */
    private static final String[] CARDS      =
    {
            "移动卡", "联通卡", "电信卡"
    };

    /**
     * Card-type codes sent as pd_FrpId, indexed by mIndex (0, 1 or 2).
     */
    private static final String[] NUMCARDS   =
    { "SZX", "UNICOM", "TELECOM" };

    /**
     * Face values for index 0. showFaceValues has six buttons, so only the first six values, 10 up
     * to 100, get a button.
     */
    private static final String[] MONEYYIDONG   =
    { "10", "20", "30", "50", "100", "200", "300", "500", "1000" };

    private static final String[] MONEYLIANTONG   =
    { "20", "30", "50", "100", "300", "500" };

    private static final String[] MONEYDIANXIN = { "50", "100" };

    public static final int        INDEX_YIDONG    = 0;
    public static final int        INDEX_LIANTONG    = 1;
    public static final int        INDEX_DIANXIN    = 2;

    /**
     * The what code of the single message type that mHandler handles.
     */
    private static final int        MESSAGE_QUERY_ORDER       = 0;

    private static final int         INVALID_PROXY_ID   = -1;


    private ArrayAdapter<String>  mAdapterCard;

    /**
     * Always one of the INDEX_ constants. The start value 0 matches the spinner's first entry
     * before any selection callback runs.
     */
    private int                  mIndex = 0;        //1， 联通  2。电信 

    /**
     * Delay in ms before the next poll. sendDelayMessage adds 1000 before each send and nothing
     * resets it, so polls come 1000, 2000, 3000 ms apart, and a later payment in the same screen
     * starts from where the last one stopped.
     */
    private int                   mMessageDelay;

    private Spinner               mSpinnerCard; 
    /**
     * The face-value button now selected. It starts as the window's decor view, which carries no
     * tag, so startPay treats that state as no amount chosen.
     */
    private View                  mPreviousView;

    private EditText              mCardNo;
    private EditText              mCardPwd;

    /**
     * Cleared in onDestroy so that a poll answer arriving after the screen is gone does not queue
     * another query.
     */
    private boolean               mEnableMessage = true;

    private static final int      MESSAGE_DELAY_ADD_TIME = 1000;

    /**
     * Built with the main thread's looper, so queryOrder runs on the main thread; msg.obj must be
     * the YeepayResult of the order being polled.
     */
    private Handler               mHandler                = new Handler() {
                                                             @Override
                                                             public final void handleMessage(Message msg) {
                                                                 if (msg.what == MESSAGE_QUERY_ORDER) {
                                                                     queryOrder((YeepayResult) msg.obj);
                                                                 }
                                                             }
                                                         };

    /**
     * Asks the server for the order's state. A callback in the answer is final, so the progress
     * dialog is closed and its card status is shown. No callback yet, or a failed request,
     * schedules another try via sendDelayMessage, so polling ends only on a final answer or when
     * the screen is destroyed.
     */
    private void queryOrder(final YeepayResult yeepayResult) {
        final String order_id = yeepayResult.getOrderId();

        new RequestBuilder<YeepayStatusResult>(YeepayStatusResult.class, ApiConfig.getBaseUrl(), "pay/trade_query").addParam("order_id", order_id)
                                                                                                          .execute(new ResultCallback() {

            @Override
            public void onSuccess(BaseResult result) {
                YeepayStatusResult yeepayStatusResult = (YeepayStatusResult) result;
                if (yeepayStatusResult.getData().getCallback() != null) {
                    ToastUtils.dismissProgress();
                    showStatus(yeepayStatusResult.getData().getCallback().getCardStatus());
                }
                else {
                    sendDelayMessage(yeepayResult);
                }
            }

            @Override
            public void onFailure(BaseResult result) {
                sendDelayMessage(yeepayResult);
            }
        });
    }

    /**
     * Queues the next query with the grown delay; does nothing once mEnableMessage is false.
     */
    private void sendDelayMessage(YeepayResult result) {
        if (mEnableMessage) {
            mMessageDelay += MESSAGE_DELAY_ADD_TIME;
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_QUERY_ORDER, result), mMessageDelay);
        }
    }

    /**
     * Maps the card status code to a toast. equals is called on status, so it must not be null.
     * Only "0" also refreshes through ActivityRefresher and clears the number and password fields;
     * any code not listed falls to the last branch.
     */
    private void showStatus(String status) {
        if (status.equals("0")) {
            ToastUtils.show("冲值成功！",Toast.LENGTH_LONG);
            ActivityRefresher.refresh(this);
            mCardNo.setText("");
            mCardPwd.setText("");
        }
        else if (status.equals("1")) {
            ToastUtils.show("销卡成功，订单失败！",Toast.LENGTH_LONG);

        }
        else if (status.equals("7")) {
            ToastUtils.show("卡号卡密不正确！",Toast.LENGTH_LONG);
        }
        else if (status.equals("1002")) {
            ToastUtils.show("本张卡密您提交过于频繁，请您稍后再试！",Toast.LENGTH_LONG);
        }
        else if (status.equals("1003")) {
            ToastUtils.show("不支持的卡类型！",Toast.LENGTH_LONG);
        }
        else if (status.equals("1004")) {
            ToastUtils.show("密码错误或充值卡无效！",Toast.LENGTH_LONG);
        }
        else if (status.equals("1006")) {
            ToastUtils.show("冲值卡无效！",Toast.LENGTH_LONG);
        }
        else if (status.equals("1007")) {
            ToastUtils.show("卡内余额不足！",Toast.LENGTH_LONG);
        }
        else if (status.equals("1008")) {
            ToastUtils.show("余额卡过期！",Toast.LENGTH_LONG);
        }
        else if (status.equals("1010")) {
            ToastUtils.show("此卡正在处理中！",Toast.LENGTH_LONG);
        }
        else if (status.equals("2005")) {
            ToastUtils.show("此卡已使用！",Toast.LENGTH_LONG);
        }
        else if (status.equals("2006")) {
            ToastUtils.show("卡密在系统处理中！",Toast.LENGTH_LONG);
        }
        else if (status.equals("2007")) {
            ToastUtils.show("该卡为假卡！",Toast.LENGTH_LONG);
        }
        else if (status.equals("2008")) {
            ToastUtils.show("该卡种正在维护！",Toast.LENGTH_LONG);
        }
        else if (status.equals("2009")) {
            ToastUtils.show("浙江省移动维护！",Toast.LENGTH_LONG);
        }
        else if (status.equals("2010")) {
            ToastUtils.show("江苏省移动维护！",Toast.LENGTH_LONG);
        }
        else if (status.equals("2011")) {
            ToastUtils.show("福建省移动维护！",Toast.LENGTH_LONG);
        }
        else if (status.equals("2012")) {
            ToastUtils.show("辽宁省移动维护！",Toast.LENGTH_LONG);
        }
        else{
            ToastUtils.show("未知错误！",Toast.LENGTH_LONG);
        }
    }


    /**
     * Checks in this order: a logged-in user, a non-empty number and password after trimming, then
     * a chosen face value. Each failing check shows a toast and sends nothing.
     */
    private void startPay() {
        final UserInfoResult userInfoResult = UserInfoHolder.getUserInfo();
        if (null != userInfoResult) {
            if (mCardNo.getText().toString().trim().equals("")||mCardPwd.getText().toString().trim().equals("")) {
                ToastUtils.show("卡号或密码不能为空",Toast.LENGTH_SHORT);
                return;
            }

            final long userId = userInfoResult.getData().getId();

            if (mPreviousView.getTag() == null) {
                ToastUtils.show(R.string.select_amount, Toast.LENGTH_SHORT);
                return;
            }

            final String cardType = NUMCARDS[mIndex];
            // The chosen button's tag is its face-value string. For example, "50" parses to 50.0f,
            // and that same value goes out as both p3_Amt and pa7_cardAmt.
            final float amount =  Float.parseFloat(mPreviousView.getTag().toString());
            final float card_amount =  Float.parseFloat(mPreviousView.getTag().toString());
            // The number and password are sent as typed, untrimmed, although the emptiness check
            // above trims them.
            final String card_no = mCardNo.getText().toString();
            final String card_pwd = mCardPwd.getText().toString();

            // proxyId --> userID_proxyId
            String userProxyId = INVALID_PROXY_ID == INVALID_PROXY_ID ? String.valueOf(userId) : userId + "_" + INVALID_PROXY_ID;

            // Submits the order. The answer is handled in the callback, and an answer with an
            // order id starts queryOrder polling.
            new RequestBuilder<YeepayResult>(YeepayResult.class, ApiConfig.getBaseUrl(), "pay/yeepay_wap").addParam("payUserId", userId)
                                                                                                  .addParam("pa_MP", userProxyId)
                                                                                                  .addParam("pd_FrpId", cardType)
                                                                                                  .addParam("p3_Amt", amount)
                                                                                                  .addParam("pa7_cardAmt", card_amount)
                                                                                                  .addParam("pa8_cardNo", card_no)
                                                                                                  .addParam("pa9_cardPwd", card_pwd)
                                                                                                  .execute(new ResultCallback() {

                @Override
                public void onSuccess(BaseResult result) {
                    YeepayResult yeepayResult = (YeepayResult) result;
                    // Polling starts only when the server returned an order id; else the order failed.
                    if (null != yeepayResult.getOrderId()) {
                        queryOrder(yeepayResult);
                    }
                    else {
                        ToastUtils.dismissProgress();
                        ToastUtils.show("订单提交失败！", Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFailure(BaseResult result) {
                	ToastUtils.dismissProgress();
                    ToastUtils.show("订单提交失败，请检查网络是否通畅！", Toast.LENGTH_SHORT);
                }
            });
         // Shown right after the request is sent. It is dismissed by a send failure, an answer
         // without an order id, or by a final status in queryOrder.
         ToastUtils.showProgress(this, "请耐心等待支付结果！");
        }
        else {
            ToastUtils.show(R.string.please_login, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Maps the chosen spinner label to mIndex, then refreshes the face-value buttons for that
     * carrier. Any label other than the first two maps to INDEX_DIANXIN.
     */
    final class CardTypeSelectedListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if(CARDS[position].equals("移动卡")) {
				mIndex = INDEX_YIDONG;
			} else if(CARDS[position].equals("联通卡")) {
				mIndex = INDEX_LIANTONG;
			} else {
				mIndex = INDEX_DIANXIN;
			}
			showFaceValues(mIndex == INDEX_YIDONG ? MONEYYIDONG : mIndex == INDEX_LIANTONG ? MONEYLIANTONG : MONEYDIANXIN);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {			
		}
    }
    
  
	/**
	 * Shows the number field's clear button only while the field has text; the password watcher
	 * below follows the same pattern.
	 */
	private TextWatcher mCardNoWatcher= new TextWatcher(){
		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1,
				int arg2, int arg3) {
		
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			if(!mCardNo.getText().toString().equals("")){
				findViewById(R.id.CardNo_delete_btn).setVisibility(View.VISIBLE);
			}
			else{
				findViewById(R.id.CardNo_delete_btn).setVisibility(View.INVISIBLE);
			}
		}
	};
	
	private TextWatcher mCardPwdWatcher= new TextWatcher(){
		@Override
		public void afterTextChanged(Editable arg0) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			if(!mCardPwd.getText().toString().equals("")){
				findViewById(R.id.CardPwd_delete_btn).setVisibility(View.VISIBLE);
			}
			else{
				findViewById(R.id.CardPwd_delete_btn).setVisibility(View.INVISIBLE);
			}
		}
	};
	
    /**
     * Wires the six face-value buttons and the pay button to onClick, sets up the carrier spinner,
     * fills in the coin count and user id, and attaches the clear-button watchers before asking
     * for the first-recharge award.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recharge_handset_card_h);

        findViewById(R.id.card_select_money1).setOnClickListener(this);
        findViewById(R.id.card_select_money2).setOnClickListener(this);
        findViewById(R.id.card_select_money3).setOnClickListener(this);
        findViewById(R.id.card_select_money4).setOnClickListener(this);
        findViewById(R.id.card_select_money5).setOnClickListener(this);
        findViewById(R.id.card_select_money6).setOnClickListener(this);
      
        findViewById(R.id.recharge).setOnClickListener(this);
        // Sets the no-amount placeholder before any button is chosen; startPay and showFaceValues
        // both read mPreviousView without a null check.
        mPreviousView = getWindow().getDecorView();
        
        mSpinnerCard = findViewById(R.id.spinner_card);

        mAdapterCard = new ArrayAdapter<String>(this, R.layout.handset_card_spinner_item,CARDS); 
        mAdapterCard.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
        mSpinnerCard.setAdapter(mAdapterCard); 
        mSpinnerCard.setOnItemSelectedListener(new CardTypeSelectedListener()); 
        mSpinnerCard.setVisibility(View.VISIBLE); 


        // A guest (no user info) or a missing Finance shows 0 coins; a guest shows no user id.
        final UserInfoResult userInfoResult = UserInfoHolder.getUserInfo();
        Finance finance = userInfoResult == null ? null : userInfoResult.getData().getFinance();
        if (null != finance) {
            ((TextView) findViewById(R.id.id_coin_count_textview)).setText(String.valueOf(finance.getCoinCount()));    
        }
        else{
        	((TextView) findViewById(R.id.id_coin_count_textview)).setText(String.valueOf(0));   
        }
        
        
        ((TextView)findViewById(R.id.user_id)).setText(UserInfoHolder.getUserId());
                
        mCardNo = findViewById(R.id.mCardNo);
        mCardNo.addTextChangedListener(mCardNoWatcher);
        mCardPwd = findViewById(R.id.mCardPwd);
        mCardPwd.addTextChangedListener(mCardPwdWatcher);
        //判断是否是首次充值
		updateFirstRecharge();
    }
    
    /**
	 * 首充奖励
	 */
	private void updateFirstRecharge(){
		// Fetches the award info with the cached access token. The award line is shown only when
		// the flag is set and the info array is non-empty. Its entries are joined with no
		// separator, so {"a","b"} shows "ab". A failed request hides the line.
		RechargeApi.firstRechargeAward((String) CacheUtils.getInstance().get("AccessToken")).execute(new ResultCallback(){
			@Override
            public void onSuccess(BaseResult result) {
				FirstRechargeAwardResult firstRechargeAwardResult	= (FirstRechargeAwardResult)result;
				if(firstRechargeAwardResult.getData().ismFlag() && firstRechargeAwardResult.getData().getmInfo().length>0){
					String[] rechargeInfo	= firstRechargeAwardResult.getData().getmInfo();
					String rechargeInfoS	= "";
					for(int i=0;i<rechargeInfo.length;i++){
						rechargeInfoS	= rechargeInfoS+rechargeInfo[i];
					}
					((TextView)findViewById(R.id.first_recharge_award)).setText(rechargeInfoS);
					findViewById(R.id.first_recharge_award).setVisibility(View.VISIBLE);
				}
				else{
					findViewById(R.id.first_recharge_award).setVisibility(View.GONE);
				}
				
            }

            @Override
            public void onFailure(BaseResult result) {
            	findViewById(R.id.first_recharge_award).setVisibility(View.GONE);
            }
		});
	}

    /**
     * The face-value buttons offer the card type's values (at most six); a choice made for another
     * card type is dropped.
     */
    private void showFaceValues(String[] values) {
        int[] ids = { R.id.card_select_money1, R.id.card_select_money2, R.id.card_select_money3,
                R.id.card_select_money4, R.id.card_select_money5, R.id.card_select_money6 };
        // Buttons past the list's length are hidden and get a null tag, so onClick ignores them.
        // For example, the two-value list leaves buttons 3 to 6 gone.
        for (int i = 0; i < ids.length; i++) {
            TextView button = findViewById(ids[i]);
            button.setVisibility(i < values.length ? View.VISIBLE : View.GONE);
            button.setTag(i < values.length ? values[i] : null);
            button.setText(i < values.length ? values[i] + "元" : "");
        }
        // Resetting to the tagless placeholder is what makes startPay report that no amount is
        // chosen after a carrier change.
        mPreviousView.setSelected(false);
        mPreviousView = getWindow().getDecorView();
    }

    /**
     * Drops any queued poll, closes the progress dialog and disables further scheduling. The flag
     * also covers a query already in flight, whose callback would otherwise queue a new message.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(MESSAGE_QUERY_ORDER);
        ToastUtils.dismissProgress();
        mEnableMessage = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_other_recharge:
                finish();
                break;
            case R.id.recharge:
                startPay();
                break;
            case R.id.CardNo_delete_btn:
                mCardNo.setText("");
                break;
            case R.id.CardPwd_delete_btn:
            	mCardPwd.setText("");
                break;
            default:
                // Any other clicked view with a tag, which means a visible face-value button,
                // becomes the single selected one after the old one is unselected.
                if (null != v.getTag()) {
                    mPreviousView.setSelected(false);
                    v.setSelected(true);
                    mPreviousView = v;
                }
        }
    }


	/**
	 * Hides the soft keyboard for whichever view now has focus.
	 */
	@Override
	protected void hideInputSoft() {
		KeyboardUtils.hideSoftInput(this.getCurrentFocus());
	}


}
