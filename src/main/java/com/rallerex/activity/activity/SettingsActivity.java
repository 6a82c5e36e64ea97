/*
 * Builds the settings screen: the login, password, logout, VIP-hiding, notification,
 * marquee-toggle, about and theme rows. onCreate loads most toggle states from shared preferences,
 * and onResume shows or hides rows by login state each time the screen returns. Row taps in
 * onClick flip the matching checkbox, and onCheckedChanged then does the real work: it saves the
 * preference, updates MarqueeSettings and shows a toast. The VIP-hiding toggle is the exception:
 * it is sent to the server for super VIPs only, and other users get a purchase dialog. Two flags
 * carry state across callbacks: mIsGoToLogin links the login tap to the next onResume, and
 * mIsShowToast keeps the first server sync silent.
 */
package com.rallerex.activity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.xiuba.lib.ActivityStack;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.config.stats.SettingsTrackKey;
import com.xiuba.lib.config.type.ThemeType;
import com.xiuba.lib.config.type.VipType;
import com.xiuba.lib.model.UserInfoResult;
import com.xiuba.lib.report.LogoutRequest;
import com.xiuba.lib.request.ApiRequest;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.ui.BaseActivity;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.ui.MarqueeSettings;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.LoadingUtils;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.util.PrefsManager;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.lib.widget.dialog.ConfirmDialog;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;
import com.xiuba.sdk.util.params.CommonParams;
import com.xiuba.sdk.util.config.FeatureFlags;

import java.util.List;

/**
 * Acts as the single click listener for every settings row and the single checked-change listener
 * for every checkbox; both dispatch on the view id.
 */
public class SettingsActivity extends BaseSlideClosableActivity implements OnClickListener,
        OnCheckedChangeListener {

    /**
     * Boolean extra set to true on the intent that gotoMainActivity sends to MainActivity.
     */
    public static final String CLOSE_SLIDING_MENU = "close_sliding_menu";
    /**
     * Unlike the other toggles, this box is not loaded from preferences. It only becomes checked
     * through a user tap or through the server sync in requestUpdateUserInfo.
     */
    private CheckBox mVipHidingCheckBox;
    private CheckBox mStarNotifyCheckBox;
    private CheckBox mBroadcastSwitherCheckBox;
    private CheckBox mGiftSwitherCheckBox;
    private CheckBox mEnterMessageSwitherCheckBox;
    /**
     * Set when the login row is tapped. If onResume then finds the user logged in, it jumps to
     * MainActivity; otherwise onResume clears the flag.
     */
    private Boolean mIsGoToLogin = false;
    /**
     * Starts false so the first successful VIP-hiding request, which is the sync triggered by
     * requestUpdateUserInfo, shows no toast. It becomes true after that first success, or right
     * away when the server reports hiding is off.
     */
    private boolean mIsShowToast = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_settings);

        // Each row is a click target. Toggle rows do not change preferences here; they flip their
        // checkbox, which routes through onCheckedChanged.
        findViewById(R.id.id_settings_login_layout).setOnClickListener(this);
        findViewById(R.id.id_settings_modify_password_layout).setOnClickListener(this);
        findViewById(R.id.id_settings_vip_hide_layout).setOnClickListener(this);
        findViewById(R.id.id_settings_live_notify_layout).setOnClickListener(this);
        findViewById(R.id.id_settings_about_layout).setOnClickListener(this);
        findViewById(R.id.id_settings_logout_layout).setOnClickListener(this);
        findViewById(R.id.settings_broadcast_switcher_layout).setOnClickListener(this);
        findViewById(R.id.settings_gift_switcher_layout).setOnClickListener(this);
        findViewById(R.id.settings_enter_message_switcher_layout).setOnClickListener(this);

        // The theme row is made visible and clickable only when the flag is on. Otherwise it keeps
        // the visibility given by the layout and never reaches the theme case in onClick.
        if (FeatureFlags.isThemeSwitchEnabled()) {
            findViewById(R.id.id_settings_set_theme_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.id_settings_set_theme_layout).setOnClickListener(this);
        }

        mVipHidingCheckBox = (CheckBox)findViewById(R.id.id_settings_vip_hide_checkbox);
        mVipHidingCheckBox.setOnCheckedChangeListener(this);
        mStarNotifyCheckBox = (CheckBox)findViewById(R.id.id_settings_live_notify_checkbox);
        // Each toggle reads its key with a default of true, so a fresh install shows all of them
        // on. The listener is attached after setChecked, so this initial load writes no preference
        // and shows no toast.
        mStarNotifyCheckBox.setChecked(PrefsManager.getPreferences().getBoolean("favorite_star_online_hint", true));
        mStarNotifyCheckBox.setOnCheckedChangeListener(this);
        mBroadcastSwitherCheckBox = (CheckBox)findViewById(R.id.settings_broadcast_checkbox);
        mBroadcastSwitherCheckBox.setChecked(PrefsManager.getPreferences().getBoolean("show_broadcast_marquee", true));
        mBroadcastSwitherCheckBox.setOnCheckedChangeListener(this);
        mGiftSwitherCheckBox = (CheckBox)findViewById(R.id.settings_gift_checkbox);
        mGiftSwitherCheckBox.setChecked(PrefsManager.getPreferences().getBoolean("show_gift_marquee", true));
        mGiftSwitherCheckBox.setOnCheckedChangeListener(this);
        mEnterMessageSwitherCheckBox = (CheckBox)findViewById(R.id.settings_enter_message_checkbox);
        mEnterMessageSwitherCheckBox.setChecked(PrefsManager.getPreferences().getBoolean("show_enter_message", true));
        mEnterMessageSwitherCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including the return from LoginActivity, so the rows
        // always match the current login state.
        boolean isLogin = LoginManager.isLoggedIn();
        findViewById(R.id.id_settings_login_layout).setVisibility(isLogin ? View.GONE : View.VISIBLE);
        findViewById(R.id.id_settings_modify_password_layout).setVisibility(isLogin ? View.VISIBLE : View.GONE);
        findViewById(R.id.id_settings_live_notify_layout).setVisibility(isLogin ? View.VISIBLE : View.GONE);
        findViewById(R.id.id_settings_logout_layout).setVisibility(isLogin ? View.VISIBLE : View.GONE);
        findViewById(R.id.id_settings_vip_hide_layout).setVisibility(isLogin ? View.VISIBLE : View.GONE);
        if (isLogin) {
            // For logged-in users, the password row shown on the line above is hidden again when
            // there is no email address. The person-number row follows the same test and is left
            // untouched when logged out.
            boolean hasEmail = (UserInfoHolder.getUserInfo().getData().getEmailAddress() != null);
            findViewById(R.id.id_settings_modify_password_layout).setVisibility(hasEmail ? View.VISIBLE : View.GONE);
            findViewById(R.id.id_person_no_layout).setVisibility(hasEmail ? View.VISIBLE : View.GONE);
        }

        // Only logged-in super VIPs fetch their VIP-hiding state from the server, since only they
        // can change it in onCheckedChanged.
        if (isLogin && UserInfoHolder.getUserInfo().getData().getVipType() == VipType.SUPER_VIP) {
            requestUpdateUserInfo();
        }
        // Going to the login screen and coming back logged in leads straight to MainActivity.
        // Coming back still logged out clears the flag, so a later login made elsewhere does not
        // trigger the jump.
        if(mIsGoToLogin && LoginManager.isLoggedIn()){
            gotoMainActivity();
        }else{
            mIsGoToLogin = false;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The flag is raised before starting LoginActivity so the onResume that follows the
            // login can detect the transition.
            case R.id.id_settings_login_layout:
                LoadingUtils.dismiss();
                mIsGoToLogin = true;
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.id_settings_modify_password_layout:
                startActivity(new Intent(this, SetPasswordActivity.class));
                com.umeng.a.c.b(
                        this,
                        "key_settings_page_item_click",
                        SettingsTrackKey.MODIFY_PASSWORD.getValue());
                break;
            case R.id.id_settings_vip_hide_layout:
                // Tapping the row instead of the box still flips it, and the change is handled in
                // onCheckedChanged. The other toggle rows below work the same way.
                mVipHidingCheckBox.setChecked(!mVipHidingCheckBox.isChecked());
                break;
            case R.id.id_settings_live_notify_layout:
                mStarNotifyCheckBox.setChecked(!mStarNotifyCheckBox.isChecked());
                com.umeng.a.c.b(
                        this,
                        "key_settings_page_item_click",
                        SettingsTrackKey.STAR_NOTIFY.getValue());
                break;
            case R.id.settings_broadcast_switcher_layout:
                mBroadcastSwitherCheckBox.setChecked(!mBroadcastSwitherCheckBox.isChecked());
                com.umeng.a.c.b(
                        this,
                        "key_settings_page_item_click",
                        SettingsTrackKey.BROADCAST_TRACK.getValue());
                break;
            case R.id.settings_gift_switcher_layout:
                mGiftSwitherCheckBox.setChecked(!mGiftSwitherCheckBox.isChecked());
                com.umeng.a.c.b(
                        this,
                        "key_settings_page_item_click",
                        SettingsTrackKey.GIFT_TRACK.getValue());
                break;
            case R.id.settings_enter_message_switcher_layout:
                mEnterMessageSwitherCheckBox.setChecked(!mEnterMessageSwitherCheckBox.isChecked());
                com.umeng.a.c.b(
                        this,
                        "key_settings_page_item_click",
                        SettingsTrackKey.ENTERY_MESSAGE.getValue());
                break;
            case R.id.id_settings_about_layout:
                startActivity(new Intent(this, AboutActivity.class));
                com.umeng.a.c.b(
                        this,
                        "key_settings_page_item_click",
                        SettingsTrackKey.ABOUT_TTXIU.getValue());
                break;
            case R.id.id_settings_logout_layout:
                showExitConfirmDialog();
                com.umeng.a.c.b(
                        this,
                        "key_settings_page_item_click",
                        SettingsTrackKey.LOGOUT.getValue());
                break;
            case R.id.id_settings_set_theme_layout:
                // Switch to the next theme in the list
                int selectPosition = (PrefsManager.getPreferences().getInt("theme", ThemeType.NORMAL.ordinal()) + 1)
                        % ThemeType.values().length;
                // For example, if ThemeType has three values and the stored theme is 2, the next
                // one is (2 + 1) % 3 = 0, which wraps to the first. commit writes synchronously,
                // so the new value is stored before this case continues.
                PrefsManager.getPreferences()
                        .edit().putInt("theme", selectPosition).commit();

                List<Activity> activities = ActivityStack.getInstance().getActivities();
                if (activities != null) {
                    for (Activity activity : activities) {
                        if (activity instanceof BaseActivity) {
                            int resId = ((BaseActivity) activity).getThemeResID();
                            if (resId != -1) {
                                for (ThemeType theme : ThemeType.values()) {
                                    if (theme.match(resId) != -1) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                break;
        }
    }

    /**
     * Confirming logs the user out; cancelling only dismisses the loading indicator.
     */
    private void showExitConfirmDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(
                this);
        confirmDialog.setTitleRes(R.string.logout);
        confirmDialog.setMessageRes(R.string.exit_confirm);
        confirmDialog.setPositiveListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogoutRequest request = new LogoutRequest();
                UserInfoResult userinfo = UserInfoHolder.getUserInfo();
                try {
                    // The id goes through String and parseInt. If that fails (for example, an id
                    // outside int range or missing user data), the exception is caught and
                    // printed, and the local logout below still runs.
                    request.send(SettingsActivity.this,Integer.parseInt(String.valueOf(userinfo.getData().getId())), "logout", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The local logout and finish always follow the confirm, whether or not the logout
                // report above was sent.
                LoginManager.logout();
                SettingsActivity.this.finish();
                LoadingUtils.dismiss();
            }
        });
        // This button has no logout effect; it only dismisses the loading indicator.
        confirmDialog.setNegativeListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoadingUtils.dismiss();
                    }
                });
        confirmDialog.show();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP with FLAG_ACTIVITY_SINGLE_TOP finishes the activities above an
     * existing MainActivity in the task and delivers this intent to that instance instead of
     * creating a new one.
     */
    private void gotoMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(CLOSE_SLIDING_MENU, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Runs for user taps and for every programmatic setChecked, including the server sync (not the
     * failure revert).
     */
    @Override
    public void onCheckedChanged(
            CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.id_settings_vip_hide_checkbox:
                // Non-super-VIP users cannot turn hiding on. A check attempt is undone here, and
                // the user is offered an upgrade instead.
                if (UserInfoHolder.getUserInfo().getData().getVipType() != VipType.SUPER_VIP) {
                    // Resetting the box calls this listener again with false; show the dialog only once
                    if (isChecked) {
                        mVipHidingCheckBox.setChecked(false);
                        showBuyVipDialog();
                    }
                } else {
                    // Super VIPs send every change to the server, including the true state set by
                    // the sync in requestUpdateUserInfo.
                    requestSetVipHidingState(isChecked);
                }
                break;
            case R.id.id_settings_live_notify_checkbox:
                // Toggles are applied immediately: a toast confirms the new state and apply()
                // stores it asynchronously under the same key that onCreate reads.
                ToastUtils.show(isChecked?R.string.favorite_stars_notify_opened:R.string.favorite_stars_notify_closed,
                        Toast.LENGTH_SHORT);
                PrefsManager.getPreferences()
                        .edit()
                        .putBoolean("favorite_star_online_hint", isChecked)
                        .apply();
                break;
            case R.id.settings_broadcast_checkbox:
                // The marquee toggles first update MarqueeSettings in memory, then persist the
                // value so onCreate restores it next time.
                MarqueeSettings.setBroadcastEnabled(isChecked);
                ToastUtils.show(isChecked? R.string.broadcast_opened:R.string.broadcast_closed,
                        Toast.LENGTH_SHORT);
                PrefsManager.getPreferences()
                        .edit()
                        .putBoolean("show_broadcast_marquee", isChecked)
                        .apply();
                break;
            case R.id.settings_gift_checkbox:
                MarqueeSettings.setGiftEnabled(isChecked);
                ToastUtils.show(isChecked?R.string.gift_opened:R.string.gift_closed,
                        Toast.LENGTH_SHORT);
                PrefsManager.getPreferences()
                        .edit()
                        .putBoolean("show_gift_marquee", isChecked)
                        .apply();
                break;
            case R.id.settings_enter_message_checkbox:
                MarqueeSettings.setEnterMessageEnabled(isChecked);
                ToastUtils.show(isChecked?R.string.enter_message_opened:R.string.enter_message_closed,
                        Toast.LENGTH_SHORT);
                PrefsManager.getPreferences()
                        .edit()
                        .putBoolean("show_enter_message", isChecked)
                        .apply();
                break;
        }
    }

    /**
     * Only a positive action is set; it opens UpgradeVipActivity. The dialog itself is the only
     * feedback for a refused VIP-hiding check.
     */
    private void showBuyVipDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(
                this);
        confirmDialog.setTitleRes(R.string.buy_now);
        confirmDialog.setMessageRes(R.string.super_vip_can_open);
        confirmDialog.setPositiveListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this,
                        UpgradeVipActivity.class));
            }
        });
        confirmDialog.show();
    }

    private void requestUpdateUserInfo() {
        // With no cached access token, no request is made and the VIP-hiding box keeps its current
        // state.
        if (CacheUtils.getInstance().contains("AccessToken")) {
            String at = (String) CacheUtils.getInstance()
                    .get("AccessToken");

            ApiRequest.getUserInfo(at).execute(new ResultCallback<UserInfoResult>() {
                @Override
                public void onSuccess(UserInfoResult r) {
                    // When hiding is on, setChecked(true) fires onCheckedChanged, which calls
                    // requestSetVipHidingState(true), and that first success stays silent. If the
                    // box is already checked, no change fires. When hiding is off, no request
                    // follows, so mIsShowToast is raised here for the user's next toggle.
                    if (r.getData().isVipHiding()) {
                        mVipHidingCheckBox.setChecked(true);
                    } else {
                        mIsShowToast= true;
                    }
                }

                @Override
                public void onFailure(UserInfoResult r) {
                }
            });
        }
    }

    /**
     * Builds a request to the base URL plus user/vip_hiding/<token>/<1 or 0>, with a qd parameter
     * taken from CommonParams key f. For example, turning hiding on sends
     * .../user/vip_hiding/<token>/1. Without a cached token, nothing is sent and the box keeps its
     * new state.
     */
    public void requestSetVipHidingState(final boolean checked) {
        if (CacheUtils.getInstance().contains("AccessToken")) {
            String at = (String)CacheUtils.getInstance()
                    .get("AccessToken");

            final ResultCallback<BaseResult> onRequestFinished = new ResultCallback<BaseResult>() {

                @Override
                public void onSuccess(BaseResult r) {
                    // 避免在Activity解绑后，仍旧获得修改
                    if (ActivityStack.getInstance().getCurrentActivity() instanceof SettingsActivity) {
                        ActivityRefresher.refresh(
                                SettingsActivity.this,
                                false, false,
                                false, false, false, false);
                        // A toast names the new state only after the first success has passed. The
                        // flag is then set, so every later success toasts.
                        if(mIsShowToast) {
                            if (checked) {
                                ToastUtils.show(R.string.extreme_vip_opened,
                                        Toast.LENGTH_SHORT);
                            } else {
                                ToastUtils.show(R.string.extreme_vip_closed,
                                        Toast.LENGTH_SHORT);
                            }
                        }
                        mIsShowToast = true;
                    }
                }

                @Override
                public void onFailure(BaseResult r) {
                    // The box is reverted with the listener off, so the failure is not sent again.
                    mVipHidingCheckBox.setOnCheckedChangeListener(null);
                    mVipHidingCheckBox.setChecked(!checked);
                    mVipHidingCheckBox.setOnCheckedChangeListener(SettingsActivity.this);
                }
            };

            // The state is encoded as a path segment: 1 for hiding on, 0 for off.
            RequestBuilder<BaseResult> requestBuilder = new RequestBuilder<BaseResult>(
                    BaseResult.class, ApiConfig.getBaseUrl(),
                    "user/vip_hiding");
            requestBuilder.appendPath(at)
                    .appendPath(checked ? 1 : 0)
                    .addParam("qd",
                            CommonParams.getParams().get(
                                    "f")).execute(onRequestFinished);
        }
    }
}
