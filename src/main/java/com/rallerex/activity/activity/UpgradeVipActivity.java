/*
 * An Android screen for choosing and buying a VIP plan with in-app coins. onCreate builds a normal
 * VIP page and an extreme VIP page, but only the normal page goes into the ViewPager. Taps on the
 * month tiles set mSelectedMonth and move the radio highlight. The buy button then checks login
 * and coin balance and sends a buy or renew request through MyMountApi, after writing the new VIP
 * type into the cached user info. The upgrade buttons forward to BuyVipActivity and carry the room
 * id. mIsUpgradeExtremeVip is shared between paging and initTitle, so initViews has to reset it
 * before the title is set.
 */
package com.rallerex.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.rallerex.activity.widget.PromptDialog;
import com.rallerex.activity.widget.ScrollableTabGroup;
import com.xiuba.lib.ActivityStack;
import com.xiuba.lib.api.MyMountApi;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.common.type.VipMonth;
import com.xiuba.lib.config.type.VipType;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.LevelCalculator;
import com.xiuba.lib.util.LoadingUtils;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.util.RechargeLauncher;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.lib.model.UserInfoResult;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.ui.adapter.ListPagerAdapter;
import com.xiuba.sdk.request.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every tile and button on both pages, and as the tab listener.
 * onClick tells the sources apart by view id.
 */
public class UpgradeVipActivity extends BaseSlideClosableActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, ScrollableTabGroup.OnTabChangedListener {
    private static final int VIP_PAGER = 0;
    private static final int EXTREME_VIP_PAGER = 1;
    private static final int MIN_BUY_NORMAL_VIP_LEVEL = 0;
    /**
     * Spend-based level that progressExtremeVip requires before a user without extreme VIP may buy
     * it. Level 10 passes and level 9 does not.
     */
    private static final int MIN_BUY_SUPER_VIP_LEVEL = 10;
    /**
     * Intent extra key read by BuyVipActivity. The upgrade cases in onClick pass the same key as a
     * string literal.
     */
    public static final String IS_UPGRADE_EXTREME_VIP = "is_upgrade_extreme_vip";
    
    private View mVIPView;
    private View mExtremeVIPView;
    private ViewPager mViewPager;
    private ScrollableTabGroup mTabGroup;
    /**
     * Both layout builders write this field, so after initViews it holds the extreme VIP month
     * texts.
     */
    private String[] mSaveTextArray;
    private String[] mSaveNoteTxtArray;
    private int[] mNormalVipCoinTextArray;
    private int[] mExtremeVipCoinTextArray;
    private VipMonth mVipSelectedMonth = VipMonth.ONE;
    private VipMonth mExtremeVipSelectedMonth = VipMonth.ONE;
    
    /**
     * Chooses the action bar title. initViews sets it to false and onPageSelected sets it from the
     * page position.
     */
    private boolean mIsUpgradeExtremeVip;
    /**
     * Written by the four normal VIP tile clicks and read by the buy button. Its start value
     * matches the first radio button, which is preselected.
     */
    private VipMonth mSelectedMonth = VipMonth.ONE;
    
    /**
     * Strictly greater than: a balance of exactly 1000 coins fails for VipMonth.ONE, and exactly
     * 10000 fails for TWELVE. Any other month leaves need at 0, so any positive balance passes.
     */
    private boolean checkIsEnoughMoney(VipMonth month){
    	// Coin threshold per plan. For VipMonth.SIX, a balance of 1 coin passes and 0 fails.
    	int need = 0;
    	if(VipMonth.ONE.equals(month)){
    		need = 1000;
    	}else if(VipMonth.TWELVE.equals(month)){
    		need = 10000;
    	}
    	// Reads the cached user data without a null check. onClick calls this only after
    	// LoginManager confirms a login.
    	return UserInfoHolder.getUserInfo().getData().getFinance().getCoinCount() > need;
    }
    
    
    /**
     * Clears all four normal radio buttons; the caller then selects one, so exactly one stays
     * highlighted.
     */
    private void clearVipSelect(View view) {
        view.findViewById(R.id.id_vip_item_one_radio_btn).setSelected(false);
        view.findViewById(R.id.id_vip_item_two_radio_btn).setSelected(false);
        view.findViewById(R.id.id_vip_item_three_radio_btn).setSelected(false);
        view.findViewById(R.id.id_vip_item_four_radio_btn).setSelected(false);
    }
    
    /**
     * Clears only the first and fourth extreme radio buttons. The second and third keep whatever
     * state they had.
     */
    private void clearExtremeVipSelect(View view) {
        view.findViewById(R.id.id_extreme_vip_item_one_radio_btn).setSelected(false);
        view.findViewById(R.id.id_extreme_vip_item_four_radio_btn).setSelected(false);
    }
    
    private void initTitle() {
        if (mIsUpgradeExtremeVip) {
            mActionBar.setTitle(R.string.buy_extreme_vip_title);
        } else {
            mActionBar.setTitle(R.string.buy_normal_vip_title);
        }
    }
    
    private void initViews() {
        // These lookups use the activity's content view, so setContentView must have run first.
        mViewPager = (ViewPager) findViewById(R.id.id_upgradevip_viewpager);
        mTabGroup = (ScrollableTabGroup) findViewById(R.id.upgrade_vip_tab);
        mTabGroup.setOnTabChangedListener(this);
        
        // Inflated with no parent; the view is attached only when a pager adapter shows it.
        mVIPView = View.inflate(this, R.layout.layout_upgrade_vip, null);
        updateBuyVipLayout(mVIPView);
        // initVIPViews reads the mVIPView field rather than a parameter, so the field must be
        // assigned before this call.
        initVIPViews();
        
        mExtremeVIPView = View.inflate(this, R.layout.layout_upgrade_extreme_vip, null);
        updateBuyExtremeVipLayout(mExtremeVIPView);
        // Reads mExtremeVIPView, which is assigned two lines above.
        initExtremeVIPViews();
        
        // Only the normal VIP page is shown in the pager
        List<View> pagers = new ArrayList<View>();
        pagers.add(mVIPView);
        mViewPager.setAdapter(new ListPagerAdapter<View>(pagers));
        mViewPager.setCurrentItem(VIP_PAGER);
        
        // Resets the flag so that initTitle, called right after initViews, shows the normal VIP
        // title.
        mIsUpgradeExtremeVip = false;
    }
    
    private void initVIPViews() {
        // Adds one row per string in the array. An empty array adds no rows.
        String[] vipLimits = getResources().getStringArray((R.array.normal_vip_limits));
        LinearLayout vipLimitsLinearLayout = (LinearLayout) mVIPView.findViewById(R.id.id_mall_normal_vip_layout);
        for (int i = 0; i < vipLimits.length; i++) {
            View vipNoteItemView = View.inflate(this, R.layout.layout_mall_vip_note_item, null);
            TextView textView = (TextView) vipNoteItemView.findViewById(R.id.id_mall_vip_note_item_text);
            textView.setText(vipLimits[i]);
            
            // Only the first row shows the VIP badge. Later rows hide it with INVISIBLE rather
            // than GONE, so their text stays aligned with the first row.
            if (i == 0) {
                vipNoteItemView.findViewById(R.id.id_mall_vip_tag).setVisibility(View.VISIBLE);
                ((ImageView) vipNoteItemView.findViewById(R.id.id_mall_vip_tag))
                        .setImageResource(R.drawable.img_vip_normal);
            } else {
                vipNoteItemView.findViewById(R.id.id_mall_vip_tag).setVisibility((View.INVISIBLE));
            }
            // The divider is hidden only on the last row. With three limits, rows 0 and 1 show it
            // and row 2 does not.
            vipNoteItemView.findViewById(R.id.id_interval_line).setVisibility((i + 1 == vipLimits.length) ? View.INVISIBLE : View.VISIBLE);
            vipLimitsLinearLayout.addView(vipNoteItemView);
        }
    }
    
    private void initExtremeVIPViews() {
        // Same row building as initVIPViews, but with the extreme limits array, container and
        // badge image.
        String[] vipLimits = getResources().getStringArray((R.array.extreme_vip_limits));
        LinearLayout vipLimitsLinearLayout = (LinearLayout) mExtremeVIPView
                .findViewById(R.id.id_mall_extreme_vip_layout);
        for (int i = 0; i < vipLimits.length; i++) {
            View vipNoteItemView = View.inflate(this, R.layout.layout_mall_vip_note_item, null);
            TextView textView = (TextView) vipNoteItemView.findViewById(R.id.id_mall_vip_note_item_text);
            textView.setText(vipLimits[i]);
            
            if (i == 0) {
                vipNoteItemView.findViewById(R.id.id_mall_vip_tag).setVisibility(View.VISIBLE);
                ((ImageView) vipNoteItemView.findViewById(R.id.id_mall_vip_tag))
                        .setImageResource(R.drawable.img_vip_extreme);
            } else {
                vipNoteItemView.findViewById(R.id.id_mall_vip_tag).setVisibility((View.INVISIBLE));
            }
            vipNoteItemView.findViewById(R.id.id_interval_line).setVisibility((i + 1 == vipLimits.length) ? View.INVISIBLE : View.VISIBLE);
            vipLimitsLinearLayout.addView(vipNoteItemView);
        }
    }
    
    private void updateBuyVipLayout(View root) {
        // Each month array must have at least four entries, one per tile, or the fixed indexes
        // below throw ArrayIndexOutOfBoundsException.
        mSaveTextArray = getResources().getStringArray(R.array.buy_normal_vip_select_month);
        ((TextView) root.findViewById(R.id.id_vip_item_one_value)).setText(mSaveTextArray[0]);
        ((TextView) root.findViewById(R.id.id_vip_item_two_value)).setText(mSaveTextArray[1]);
        ((TextView) root.findViewById(R.id.id_vip_item_three_value)).setText(mSaveTextArray[2]);
        ((TextView) root.findViewById(R.id.id_vip_item_four_value)).setText(mSaveTextArray[3]);
        
        mSaveNoteTxtArray = getResources().getStringArray(R.array.buy_normal_vip_select_month_note);
        ((TextView) root.findViewById(R.id.id_vip_item_one_note_value)).setText(mSaveNoteTxtArray[0]);
        ((TextView) root.findViewById(R.id.id_vip_item_two_note_value)).setText(mSaveNoteTxtArray[1]);
        ((TextView) root.findViewById(R.id.id_vip_item_three_note_value)).setText(mSaveNoteTxtArray[2]);
        ((TextView) root.findViewById(R.id.id_vip_item_four_note_value)).setText(mSaveNoteTxtArray[3]);
        
        mNormalVipCoinTextArray = getResources().getIntArray(R.array.array_normal_vip_coin_save);
        
        // Clear both radio buttons, then select the first one, so the initial highlight matches
        // the VipMonth.ONE defaults.
        clearVipSelect(root);
        // Each tile and button sends its clicks to onClick, which picks the action by view id.
        root.findViewById(R.id.id_vip_item_one_view).setOnClickListener(this);
        root.findViewById(R.id.id_vip_item_two_view).setOnClickListener(this);
        root.findViewById(R.id.id_vip_item_three_view).setOnClickListener(this);
        root.findViewById(R.id.id_vip_item_four_view).setOnClickListener(this);
        root.findViewById(R.id.id_buy_vip_btn).setOnClickListener(this);
        root.findViewById(R.id.id_upgrade_extreme_vip).setOnClickListener(this);
        // Preselects the first tile to match mSelectedMonth, which starts at VipMonth.ONE.
        root.findViewById(R.id.id_vip_item_one_radio_btn).setSelected(true);
    }
    
    private void updateBuyExtremeVipLayout(View root) {
        // Overwrites the normal VIP month texts that updateBuyVipLayout stored in this field.
        mSaveTextArray = getResources().getStringArray(R.array.buy_extreme_vip_select_month);
        ((TextView) root.findViewById(R.id.id_extreme_vip_item_one_value)).setText(mSaveTextArray[0]);
        ((TextView) root.findViewById(R.id.id_extreme_vip_item_two_value)).setText(mSaveTextArray[1]);
        ((TextView) root.findViewById(R.id.id_extreme_vip_item_three_value)).setText(mSaveTextArray[2]);
        ((TextView) root.findViewById(R.id.id_extreme_vip_item_four_value)).setText(mSaveTextArray[3]);
        
        mSaveNoteTxtArray = getResources().getStringArray(R.array.buy_extreme_vip_select_month_note);
        ((TextView) root.findViewById(R.id.id_extreme_vip_item_one_note_value)).setText(mSaveNoteTxtArray[0]);
        ((TextView) root.findViewById(R.id.id_extreme_vip_item_two_note_value)).setText(mSaveNoteTxtArray[1]);
        ((TextView) root.findViewById(R.id.id_extreme_vip_item_three_note_value)).setText(mSaveNoteTxtArray[2]);
        ((TextView) root.findViewById(R.id.id_extreme_vip_item_four_note_value)).setText(mSaveNoteTxtArray[3]);
        
        mExtremeVipCoinTextArray = getResources().getIntArray(R.array.array_extreme_vip_coin_save);
        
        clearExtremeVipSelect(root);
        root.findViewById(R.id.id_extreme_vip_item_one_view).setOnClickListener(this);
        root.findViewById(R.id.id_extreme_vip_item_two_view).setOnClickListener(this);
        root.findViewById(R.id.id_extreme_vip_item_three_view).setOnClickListener(this);
        root.findViewById(R.id.id_extreme_vip_item_four_view).setOnClickListener(this);
        root.findViewById(R.id.id_buy_extreme_vip_btn).setOnClickListener(this);
        root.findViewById(R.id.id_upgrade_normal_vip).setOnClickListener(this);
        // Preselects the first extreme tile, matching mExtremeVipSelectedMonth, which starts at
        // ONE.
        root.findViewById(R.id.id_extreme_vip_item_one_radio_btn).setSelected(true);
    }
    
    private int getUserLevel() {
        // The level comes from the user's total coin spend through LevelCalculator. The cast to
        // int drops any fractional part.
        return (int) LevelCalculator.calculate(UserInfoHolder.getUserInfo().getData().getFinance().getCoinSpendTotal()).getLevel();
    }
    
    /**
     * A user without super VIP needs at least MIN_BUY_SUPER_VIP_LEVEL to buy: level 9 gets the
     * refusal dialog and level 10 goes on. An existing super VIP goes straight to renewal whatever
     * the level.
     */
    private void progressExtremeVip(VipType vipType) {
        if (vipType != VipType.SUPER_VIP) {
            if (getUserLevel() >= MIN_BUY_SUPER_VIP_LEVEL) {
                requestBuyExtremeVip(mExtremeVipSelectedMonth);
            } else {
                String message = getResources().getString(R.string.level_not_enough_to_buy_super_vip);
                String okBtnTxt = getResources().getString(R.string.confirm);
                showPromptionDialog(message, okBtnTxt, null);
            }
        } else {
            requestRenewExtremeVip(mExtremeVipSelectedMonth);
        }
    }

    private void requestRenewExtremeVip(VipMonth month) {
        // Shows the shared buying prompt as a progress toast.
        String message = getResources().getString(R.string.buying_vip_services_prompt);
        ToastUtils.showProgress(this, message);
    }
    
    private void requestBuyExtremeVip(VipMonth month) {
        // Shows the same progress prompt as the renew path.
        String message = getResources().getString(R.string.buying_vip_services_prompt);
        ToastUtils.showProgress(this, message);
    }
    
    /**
     * Shows progress, picks buy or renew, updates the cached VIP type, then sends the request.
     * Both callbacks dismiss the progress shown here.
     */
    private void requestRenewNormalVip(VipMonth month) {
        String message = getResources().getString(R.string.buying_vip_services_prompt);
        ToastUtils.showProgress(this, message);
        
        String typeTag = "buy";
        // Any current VIP type other than NONE, including super VIP, makes this a renewal.
        if(UserInfoHolder.getUserInfo().getData().getVipType() != VipType.NONE){
        	typeTag = "renew";
        }
        
        // Reads the user info from CacheUtils under the "UserInfo" key. This is a separate lookup
        // from UserInfoHolder, which the lines above use.
        UserInfoResult userInfo = (UserInfoResult)CacheUtils.getInstance().get("UserInfo");
        
        // Only ONE and TWELVE change the cached VIP type; THREE and SIX send their own indexes.
        int index = 0;
        if(VipMonth.ONE.equals(month)){
        	index = 0;
        	userInfo.getData().setVipType(VipType.COMMON_VIP);
        }else if(VipMonth.TWELVE.equals(month)){
        	index = 1;
        	userInfo.getData().setVipType(VipType.COMMON_VIP);
        }
        // Final request indexes: ONE gives 0, TWELVE gives 1, THREE gives 2 and SIX gives 3. The
        // ternary overrides the earlier value only for THREE and SIX.
        index = VipMonth.THREE.equals(month) ? 2 : VipMonth.SIX.equals(month) ? 3 : index;
        
        // The cache is written back before the request is sent, not in onSuccess.
        CacheUtils.getInstance().put("UserInfo", userInfo);
        // The request carries the access token, the type tag with "vip", and the plan index worked
        // out above.
        MyMountApi.requestVip(UserInfoHolder.getAccessToken(), new String[]{typeTag, "vip"}, index)
                .execute(new ResultCallback<BaseResult>() {
			@Override
			public void onSuccess(BaseResult response) {
				ActivityRefresher.refresh(UpgradeVipActivity.this, true, false, true,
	                    false, true, false);
	            // Progress is dismissed before the success dialog, so the two are not on screen
	            // together.
	            ToastUtils.dismissProgress();
	            String message = getResources().getString(R.string.renew_vip_success);
	            String okBtnTxt = getResources().getString(R.string.confirm);
	            showPromptionDialog(message, okBtnTxt, null);
			}

			@Override
			public void onFailure(BaseResult response) {
				ToastUtils.dismissProgress();
	                // Feedback appears only while this activity is alive, and only for a failure
	                // to reach the server. Other failures just dismiss the progress with no
	                // message.
	                if (ActivityStack.getInstance().isAlive(UpgradeVipActivity.this)) {
	                    if (response.isUnableConnectServer()) {
	                        ToastUtils.show(R.string.internet_error, Toast.LENGTH_LONG);
	                    }
	                }
			}
		});
    }
    
    private void showPromptionDialog(String message, String okBtnTxt, PromptDialog.PromptCallback callback) {
        // Skips the dialog once the activity is no longer alive, since Android rejects showing a
        // dialog for a finished activity.
        if (ActivityStack.getInstance().isAlive(this)) {
            PromptDialog promptDialog = new PromptDialog(this, callback);
            // Single-button dialog. A null callback means confirming only closes it.
            promptDialog.setSingleButton();
            promptDialog.setMessage(message);
            promptDialog.setConfirmText(okBtnTxt);
            promptDialog.show();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_upgrade_vip_view);
        // initViews must come before initTitle because initViews resets the flag that initTitle
        // reads.
        initViews();
        initTitle();
    }
    
    @Override
    public void onClick(View v) {
        // Handles tile selection, buy, and upgrade buttons by view id. Extreme tile ids have no
        // case, so their clicks do nothing.
        switch (v.getId()) {
            case R.id.id_vip_item_one_view:
                clearVipSelect(mVIPView);
                // The tiles map in order to ONE, THREE, SIX and TWELVE months. The same order
                // gives the request indexes 0, 2, 3 and 1.
                mSelectedMonth = VipMonth.ONE;
                mVIPView.findViewById(R.id.id_vip_item_one_radio_btn).setSelected(true);
                break;
            case R.id.id_vip_item_two_view:
                clearVipSelect(mVIPView);
                mSelectedMonth = VipMonth.THREE;
                mVIPView.findViewById(R.id.id_vip_item_two_radio_btn).setSelected(true);
                break;
            case R.id.id_vip_item_three_view:
                clearVipSelect(mVIPView);
                mSelectedMonth = VipMonth.SIX;
                mVIPView.findViewById(R.id.id_vip_item_three_radio_btn).setSelected(true);
                break;
            case R.id.id_vip_item_four_view:
                clearVipSelect(mVIPView);
                mSelectedMonth = VipMonth.TWELVE;
                mVIPView.findViewById(R.id.id_vip_item_four_radio_btn).setSelected(true);
                break;
            case R.id.id_buy_vip_btn:
                if (LoginManager.isLoggedIn()) {
                    // A user with too few coins gets a dialog whose confirm button opens the
                    // recharge flow instead of sending the request.
                    if (checkIsEnoughMoney(mSelectedMonth)) {
                        requestRenewNormalVip(mSelectedMonth);
                    } else {
                        String message = getResources().getString(R.string.money_not_enough);
                        String okBtnTxt = getResources().getString(R.string.send_gift_recharge);
                        showPromptionDialog(message, okBtnTxt, new PromptDialog.PromptCallback() {
                            
                            @Override
                            public void onConfirm() {
                            	RechargeLauncher.launch(UpgradeVipActivity.this);
                            }
                        });
                    }
                } else {
                    // Users who are not logged in are sent to the login screen by class name, and
                    // the purchase is not kept for later.
                    startActivity(new Intent().setClassName(this, "com.rallerex.activity.activity.LoginActivity"));
                }
                break;
                
            case R.id.id_buy_extreme_vip_btn:
                // A logged-in user goes on to the extreme VIP purchase
                if (LoginManager.isLoggedIn()) {
                    // Logged-in users are forwarded to BuyVipActivity in extreme mode; nothing is
                    // bought here.
                    startActivity(new Intent(this, BuyVipActivity.class).putExtra(IS_UPGRADE_EXTREME_VIP, true));
                } else {
                    startActivity(new Intent().setClassName(this, "com.rallerex.activity.activity.LoginActivity"));
                }
                break;
            
            case R.id.id_upgrade_normal_vip:
            	Intent upgradeVip = new Intent(this, BuyVipActivity.class);
                // Passes on the caller's room id, or 0 if the incoming intent has none.
                upgradeVip.putExtra("room_id", getIntent().getLongExtra("room_id", 0L));
                upgradeVip.putExtra("is_upgrade_extreme_vip", false);
                // The activity is started from the base context, which is not an Activity, so
                // Android requires FLAG_ACTIVITY_NEW_TASK.
                upgradeVip.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getBaseContext().startActivity(upgradeVip);
                // The loading indicator is dismissed only when the launching intent marks the user
                // info screen or the left menu as its source.
                if(getIntent().getBooleanExtra("is_intent_from_user_info", false)){
                	LoadingUtils.dismiss();
                }else if(getIntent().getBooleanExtra("is_intent_from_left_menu", false)){
                	LoadingUtils.dismiss();
                }
                break;
            case R.id.id_upgrade_extreme_vip:
            	Intent upgradeExtremeVip = new Intent(this, BuyVipActivity.class);
            	// Same forwarding as the normal upgrade case, but it asks BuyVipActivity for
            	// extreme mode.
            	upgradeExtremeVip.putExtra("room_id", getIntent().getLongExtra("room_id", 0L));
                upgradeExtremeVip.putExtra("is_upgrade_extreme_vip", true);
                upgradeExtremeVip.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getBaseContext().startActivity(upgradeExtremeVip);
                if(getIntent().getBooleanExtra("is_intent_from_user_info", false)){
                	LoadingUtils.dismiss();
                }else if(getIntent().getBooleanExtra("is_intent_from_left_menu", false)){
                	LoadingUtils.dismiss();
                }
            	break;
        }
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
    }
    
    @Override
    public void onPageSelected(int position) {
        // Keeps the tab strip in step with the page when the user swipes.
        mTabGroup.setSelectedIndex(position);
        // Position 0 means the normal VIP title; any other position means the extreme title.
        if (position == VIP_PAGER) {
            mIsUpgradeExtremeVip = false;
        } else {
            mIsUpgradeExtremeVip = true;
        }
        initTitle();
    }
    
    @Override
    public void onTabChanged(ScrollableTabGroup group, View newTabView, int newTabIndex) {
        // Moves the pager only when the tab differs from the current page, so the tab and pager
        // callbacks do not keep triggering each other.
        if (mViewPager.getCurrentItem() != newTabIndex) {
            mViewPager.setCurrentItem(newTabIndex);
        }
    }
    
}
