/*
 * Lets the user pick a one, three, six or twelve month VIP term and buy or renew ordinary or
 * extreme VIP, with the mode chosen by the IS_UPGRADE_EXTREME_VIP extra. onCreate fills the four
 * option rows and their notes from string arrays chosen by that flag, and builds the privilege
 * list. Tapping a row sets mSelectedMonth; tapping buy sends a logged-in user through
 * progressBuyVip, which checks coins and then the current VIP type and level. Every successful
 * path ends in requestRenewNormalVip, which updates the cached user info ahead of time, sends the
 * request and reports the result in a dialog.
 */
package com.rallerex.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.rallerex.activity.widget.PromptDialog;
import com.rallerex.activity.widget.PromptDialog.PromptCallback;
import com.xiuba.lib.ActivityStack;
import com.xiuba.lib.api.MyMountApi;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.common.type.VipMonth;
import com.xiuba.lib.config.type.VipType;
import com.xiuba.lib.model.UserInfoResult;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.LevelCalculator;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.util.RechargeLauncher;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.sdk.request.BaseResult;

public class BuyVipActivity extends BaseSlideClosableActivity implements View.OnClickListener
{
    /** 是否为升级到至尊VIP */
    public static final String IS_UPGRADE_EXTREME_VIP = "is_upgrade_extreme_vip";
    /** 购买普通VIP最低等级 */
    private static final int MIN_BUY_NORMAL_VIP_LEVEL = 0;
    /** 购买至尊VIP最低等级 */
    private static final int MIN_BUY_SUPER_VIP_LEVEL = 10;
    /** 是否为升级到至尊VIP */
    private boolean mIsUpgradeExtremeVip;
    /** 选中的月份 */
    private VipMonth mSelectedMonth = VipMonth.ONE;
    /** option text array */
    private String[] mSaveTextArray;
    /** option note text array */
    private String[] mSaveNoteTxtArray;
    /** 普通VIP金币消费 */
    private int[] mNormalVipCoinTextArray;
    /** 至尊VIP金币消费 */
    private int[] mExtremeVipCoinTextArray;
    /**
     * Last row inflated by initVIPViews; the one-month click changes this row's tag image, so
     * initVIPViews must run before clicks arrive and the limits array must not be empty.
     */
    private View mLastNoteItem;
    
    /**
     * Requires strictly more coins than a fixed threshold per term: 1000 for one month, 10000 for
     * twelve and 0 for three or six. For example, a balance of exactly 1000 with one month
     * selected returns false, while any positive balance passes for three or six months.
     */
    private boolean checkIsEnoughMoney(VipMonth vipMonth)
    {
        int needCoinCount = 0;
        
        VipMonth tmpVipMonth = VipMonth.ONE;
        if (tmpVipMonth.equals(vipMonth))
        {
            needCoinCount = 1000;
        }
        else
        {
            tmpVipMonth = VipMonth.TWELVE;
            if (tmpVipMonth.equals(vipMonth))
            {
                needCoinCount = 10000;
            }
            else
            {
                needCoinCount = 0;
            }
        }
        
        return UserInfoHolder.getUserInfo().getData().getFinance().getCoinCount() > needCoinCount;
    }
    
    /**
     * Each option click calls this before selecting its own indicator, so only one of the four
     * stays selected.
     */
    private void clearSelect()
    {
        findViewById(R.id.id_item_one_radio_btn).setSelected(false);
        findViewById(R.id.id_item_two_radio_btn).setSelected(false);
        findViewById(R.id.id_item_three_radio_btn).setSelected(false);
        findViewById(R.id.id_item_four_radio_btn).setSelected(false);
    }
    
    /**
     * 获取当前登录用户的等级
     */
    private int getUserLevel()
    {
        // The level comes from the user's total coins spent, run through LevelCalculator and cast
        // to int.
        int level = (int)LevelCalculator.calculate(
            UserInfoHolder.getUserInfo().getData().getFinance().getCoinSpendTotal()).getLevel();
        return level;
    }
    
    private void initTitle()
    {
        mActionBar.setTitle(R.string.buy_normal_vip_title);
    }
    
    /**
     * Inflates one note row per normal_vip_limits entry into the ordinary VIP layout.
     */
    private void initVIPViews()
    {
        String[] normalVipLimitArray = getResources().getStringArray(R.array.normal_vip_limits);
        LinearLayout normalVipLimitLinearLayout =
            (LinearLayout)findViewById(R.id.id_mall_normal_vip_layout);
        for (int index = 0; index < normalVipLimitArray.length; index++)
        {
            mLastNoteItem = View.inflate(this, R.layout.layout_mall_vip_note_item, null);
            ((TextView)mLastNoteItem.findViewById(R.id.id_mall_vip_note_item_text)).setText(normalVipLimitArray[index]);
            // Only the first row shows its tag; the others use INVISIBLE, which keeps the tag's
            // space so the rows stay aligned.
            if (index == 0)
            {
                mLastNoteItem.findViewById(R.id.id_mall_vip_tag).setVisibility(View.VISIBLE);
            }
            else
            {
                mLastNoteItem.findViewById(R.id.id_mall_vip_tag).setVisibility(View.INVISIBLE);
            }
            // Every row but the last shows the divider; with three entries, rows 0 and 1 get one
            // and row 2 does not.
            mLastNoteItem.findViewById(R.id.id_interval_line).setVisibility(
                (index + 1) != normalVipLimitArray.length ? View.VISIBLE : View.INVISIBLE);
            normalVipLimitLinearLayout.addView(mLastNoteItem);
        }
    }
    
    /**
     * vipType is the user's current VIP type. The coin check runs first; if it fails, a dialog
     * offers the recharge screen, otherwise the extreme flag picks which path runs.
     */
    private void progressBuyVip(VipType vipType)
    {
        if (checkIsEnoughMoney(mSelectedMonth))
        {
            if (mIsUpgradeExtremeVip) progressExtremeVip(vipType); else progressNormalVip(vipType);
        }
        else
        {
            showPromptionDialog(R.string.money_not_enough,
                                R.string.send_gift_recharge,
                                new PromptCallback()
                                {
                                    @Override
                                    public void onConfirm()
                                    {
                                        RechargeLauncher.launch(BuyVipActivity.this);
                                    }
                                });
        }
    }
    
    /**
     * Current extreme VIPs renew directly; anyone else must be at least level
     * MIN_BUY_SUPER_VIP_LEVEL (10) to buy, or gets a level prompt with no callback.
     */
    private void progressExtremeVip(VipType vipType)
    {
        if (vipType == VipType.SUPER_VIP)
        {
            requestRenewExtremeVip(mSelectedMonth);
        }
        else
        {
            if (getUserLevel() >= MIN_BUY_SUPER_VIP_LEVEL)
            {
                requestBuyExtremeVip(mSelectedMonth);
            }
            else
            {
                showPromptionDialog(R.string.level_not_enough_to_buy_super_vip,
                                    R.string.confirm,
                                    null);
            }
        }
    }
    
    /**
     * Current ordinary VIPs renew. Extreme VIPs are told they already hold it and no request is
     * sent. Others buy if their level is at least 0, which any non-negative level from
     * getUserLevel meets.
     */
    private void progressNormalVip(VipType vipType)
    {
        if (vipType == VipType.COMMON_VIP)
        {
            requestRenewNormalVip(mSelectedMonth);
        }
        else if (vipType == VipType.SUPER_VIP)
        {
            showPromptionDialog(R.string.already_extreme_vip, R.string.confirm, null);
        }
        else
        {
            if (getUserLevel() >= MIN_BUY_NORMAL_VIP_LEVEL)
            {
                requestBuyNormalVip(mSelectedMonth);
            }
            else
            {
                showPromptionDialog(R.string.level_not_enough_to_buy_normal_vip,
                                    R.string.confirm,
                                    null);
            }
        }
    }
    
    /**
     * Delegates to requestRenewNormalVip, which itself picks "buy" or "renew" from the user's VIP
     * type and "svip" or "vip" from mIsUpgradeExtremeVip.
     */
    private void requestBuyExtremeVip(VipMonth vipMonth)
    {
        requestRenewNormalVip(vipMonth);
    }
    
    /**
     * Delegates to requestRenewNormalVip in the same way.
     */
    private void requestBuyNormalVip(VipMonth vipMonth)
    {
        requestRenewNormalVip(vipMonth);
    }
    
    /**
     * Delegates to requestRenewNormalVip in the same way.
     */
    private void requestRenewExtremeVip(VipMonth vipMonth)
    {
        requestRenewNormalVip(vipMonth);
    }
    
    /**
     * Sends the buy or renew request and shows a progress toast, which both callbacks dismiss.
     */
    private void requestRenewNormalVip(VipMonth vipMonth)
    {
        ToastUtils.showProgress(BuyVipActivity.this,
                                getResources().getString(R.string.buying_vip_services_prompt));
        String actionWay = null;
        String actionType = null;
        int selectIndex = 0;
        VipType userVipType = UserInfoHolder.getUserInfo().getData().getVipType();
        // A user with VipType.NONE buys; any other type renews.
        if (userVipType == VipType.NONE)
        {
            actionWay = "buy";
        }
        else
        {
            actionWay = "renew";
        }
        
        // 提前缓存新的VIP类型
        UserInfoResult cacheUserInfoResult =
            (UserInfoResult)CacheUtils.getInstance().get("UserInfo");
        // The cached "UserInfo" entry must exist. Its VIP type is overwritten before the server
        // answers, and only for the one-month and twelve-month terms.
        if (VipMonth.ONE.equals(vipMonth))
        {
            selectIndex = 0;
            cacheUserInfoResult.getData().setVipType(mIsUpgradeExtremeVip ? VipType.SUPER_VIP : VipType.COMMON_VIP);
        }
        else if (VipMonth.TWELVE.equals(vipMonth))
        {
            selectIndex = 1;
            cacheUserInfoResult.getData().setVipType(mIsUpgradeExtremeVip ? VipType.SUPER_VIP : VipType.COMMON_VIP);
        }
        // Maps the term to the index sent to the server: ONE 0, TWELVE 1, THREE 2, SIX 3. For SIX,
        // neither earlier branch runs, so selectIndex is still 0 until this line sets it to 3. The
        // order differs from the on-screen row order.
        selectIndex = VipMonth.THREE.equals(vipMonth) ? 2 : VipMonth.SIX.equals(vipMonth) ? 3 : selectIndex;
        // Stores the updated object back under the same key.
        CacheUtils.getInstance().put("UserInfo", cacheUserInfoResult);
        // 请求购买或者延期普通会员
        actionType = mIsUpgradeExtremeVip ? "svip" : "vip";
        MyMountApi.requestVip(UserInfoHolder.getAccessToken(), new String[] {actionWay, actionType}, selectIndex)
            .execute(new ResultCallback<BaseResult>()
            {
                @Override
                public void onSuccess(BaseResult result)
                {
                    ActivityRefresher.refresh(BuyVipActivity.this,
                                                      true,
                                                      false,
                                                      true,
                                                      false,
                                                      true,
                                                      false);
                    // The progress toast is closed before the success dialog opens.
                    ToastUtils.dismissProgress();
                    showPromptionDialog(R.string.renew_vip_success, R.string.confirm, null);
                }
                
                @Override
                public void onFailure(BaseResult result)
                {
                    ToastUtils.dismissProgress();
                    // A network-error toast appears only if the screen is still alive and the
                    // server could not be reached; other failures just close the progress toast.
                    if (ActivityStack.getInstance().isAlive(BuyVipActivity.this))
                    {
                        if (result.isUnableConnectServer())
                        {
                            ToastUtils.show(R.string.internet_error, Toast.LENGTH_LONG);
                        }
                    }
                }
            });
    }
    
    /**
     * 显示提示对话框
     */
    private void showPromptionDialog(int textResId, int buttontextResId,
        PromptCallback callback)
    {
        // Shows nothing once the activity is no longer alive in ActivityStack, so late network
        // callbacks do not open a dialog for a closed screen. A null callback is passed for
        // prompts that only need dismissing.
        if (ActivityStack.getInstance().isAlive(this))
        {
            PromptDialog dialog =
                new PromptDialog(this, callback);
            dialog.setSingleButton();
            dialog.setMessage(getResources().getString(textResId));
            dialog.setConfirmText(getResources().getString(buttontextResId));
            dialog.show();
        }
    }
    
    @Override
    public void onClick(View v)
    {
        // Rows map in on-screen order to ONE, THREE, SIX and TWELVE.
        switch (v.getId())
        {
            case R.id.id_item_one_view:
                clearSelect();
                mSelectedMonth = VipMonth.ONE;
                findViewById(R.id.id_item_one_radio_btn).setSelected(true);
                ((ImageView)mLastNoteItem.findViewById(R.id.id_mall_vip_tag)).setImageResource(R.drawable.img_vip_normal);
                break;
            
            case R.id.id_item_two_view:
                clearSelect();
                mSelectedMonth = VipMonth.THREE;
                findViewById(R.id.id_item_two_radio_btn).setSelected(true);
                break;
            
            case R.id.id_item_three_view:
                clearSelect();
                mSelectedMonth = VipMonth.SIX;
                findViewById(R.id.id_item_three_radio_btn).setSelected(true);
                break;
            
            case R.id.id_item_four_view:
                clearSelect();
                mSelectedMonth = VipMonth.TWELVE;
                findViewById(R.id.id_item_four_radio_btn).setSelected(true);
                break;
            
            case R.id.id_buy_vip_btn:
                
                // A logged-out user is sent to the login screen by class name, and the current
                // selection is kept.
                if (LoginManager.isLoggedIn())
                {
                    progressBuyVip(UserInfoHolder.getUserInfo().getData().getVipType());
                }
                else
                {
                    Intent intent = new Intent().setClassName(this, "com.rallerex.activity.activity.LoginActivity");
                    startActivity(intent);
                }
                break;
            
            default:
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_buy_vip);
        
        // Defaults to false, which selects the ordinary VIP texts.
        mIsUpgradeExtremeVip = getIntent().getBooleanExtra(IS_UPGRADE_EXTREME_VIP, false);
        initTitle();
        // The month and note arrays need at least four entries each, one per option row and in row
        // order.
        mSaveTextArray =
            getResources().getStringArray(mIsUpgradeExtremeVip ? R.array.buy_extreme_vip_select_month
                                              : R.array.buy_normal_vip_select_month);
        ((TextView)findViewById(R.id.id_item_one_value)).setText(mSaveTextArray[0]);
        ((TextView)findViewById(R.id.id_item_two_value)).setText(mSaveTextArray[1]);
        ((TextView)findViewById(R.id.id_item_three_value)).setText(mSaveTextArray[2]);
        ((TextView)findViewById(R.id.id_item_four_value)).setText(mSaveTextArray[3]);
        
        mSaveNoteTxtArray =
            getResources().getStringArray(mIsUpgradeExtremeVip ? R.array.buy_extreme_vip_select_month_note
                                              : R.array.buy_normal_vip_select_month_note);
        ((TextView)findViewById(R.id.id_item_one_note_value)).setText(mSaveNoteTxtArray[0]);
        ((TextView)findViewById(R.id.id_item_two_note_value)).setText(mSaveNoteTxtArray[1]);
        ((TextView)findViewById(R.id.id_item_three_note_value)).setText(mSaveNoteTxtArray[2]);
        ((TextView)findViewById(R.id.id_item_four_note_value)).setText(mSaveNoteTxtArray[3]);
        
        mNormalVipCoinTextArray =
            getResources().getIntArray(R.array.array_normal_vip_coin_save);
        mExtremeVipCoinTextArray =
            getResources().getIntArray(R.array.array_extreme_vip_coin_save);
        
        //初始化VIP特权说明
        initVIPViews();
        
        // Starts with all indicators cleared and then the one-month row selected, matching the
        // default mSelectedMonth of VipMonth.ONE.
        clearSelect();
        findViewById(R.id.id_item_one_view).setOnClickListener(this);
        findViewById(R.id.id_item_two_view).setOnClickListener(this);
        findViewById(R.id.id_item_three_view).setOnClickListener(this);
        findViewById(R.id.id_item_four_view).setOnClickListener(this);
        findViewById(R.id.id_buy_vip_btn).setOnClickListener(this);
        
        // 默认选择开通一个月
        findViewById(R.id.id_item_one_radio_btn).setSelected(true);
    }
}
