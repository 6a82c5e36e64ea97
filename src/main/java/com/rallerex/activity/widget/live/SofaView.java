/*
 * Shows four sofa seats for the current live room and lets a logged-in user bid for one. Seat data
 * is kept per room id in sofaDataMap, which is seeded from and written back to the "SofaData"
 * cache entry. The map is updated either by loadSofaList() from the server or by a sofa-notify
 * message from DataCenter, and each update ends in refreshSeats(), which redraws the four seat
 * views. A seat click opens GrabSofaDialog with that seat's base price, and its confirm comes back
 * through grabSofa(). grabSofa() deducts coins locally, sends the bid, and reloads the list on
 * success or returns the coins on failure. onFinishInflate() builds the seats and the map that the
 * other methods use.
 */
package com.rallerex.activity.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.rallerex.activity.activity.LiveActivity;
import com.xiuba.lib.ActivityStack;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.config.type.VipType;
import com.xiuba.lib.data.DataChangeListener;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.data.DataKeys;
import com.xiuba.lib.model.Finance;
import com.xiuba.lib.model.SofaListResult;
import com.xiuba.lib.model.UserInfoResult;
import com.xiuba.lib.ui.MarqueeSettings;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.ImageLoader;
import com.xiuba.lib.util.LevelCalculator;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.util.RechargeLauncher;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.ViewAnimator;
import com.xiuba.lib.widget.RoundImageView;
import com.xiuba.lib.widget.prompt.LoginPrompt;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;
import com.xiuba.sdk.util.params.CommonParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 沙发座位
 */
public class SofaView extends RelativeLayout implements View.OnClickListener, GrabSofaDialog.OnGrabSofaListener, DataChangeListener {

    // 沙发数据
    private Map<Long, SofaListResult.Data> sofaDataMap;

    // 沙发布局
    private LinearLayout seatsLayout;

    // 抢沙发确认对话框
    private GrabSofaDialog grabDialog;

    // 沙发位置的ViewHolder类
    private final class SeatViewHolder {

        // 等级
        private ImageView levelIcon;

        // vip标志
        private ImageView vipIcon;

        // 头像
        private RoundImageView headImage;

        // 状态文字
        private TextView statusText;

        // 按钮文字
        private TextView grabButton;

        /**
         * Caches one seat's child views so refreshSeats can reach them through the seat view's
         * tag.
         */
        public SeatViewHolder(View seatItemView) {

            levelIcon = (ImageView) seatItemView.findViewById(R.id.id_sofa_user_level_icon);
            vipIcon = (ImageView) seatItemView.findViewById(R.id.id_vip_img);
            headImage = (RoundImageView) seatItemView.findViewById(R.id.id_sofa_user_head);
            statusText = (TextView) seatItemView.findViewById(R.id.id_sofa_status_text);
            grabButton = (TextView) seatItemView.findViewById(R.id.id_grad_sofa);
        }

    }

    public SofaView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * 刷新各个座位的信息
     */
    public final void refreshSeats() {

        // Nothing is drawn before onFinishInflate has built the seat row.
        if (seatsLayout != null) {

            // 1.清除"抢沙发"弹出框
            if (grabDialog != null && grabDialog.isShowing()) {

                // An open bid dialog is closed and dropped on every refresh, since its price came
                // from the data being replaced.
                grabDialog.dismiss();
                grabDialog = null;
            }

            // 2.刷新座位初始状态
            boolean hasGrabedSeats[] = new boolean[4];

            // Each caller in this class first stores or checks an entry for the current room id,
            // so this lookup has data to read.
            SofaListResult.Data currentSofaData = sofaDataMap.get(MarqueeSettings.getRoomId());
            List<SofaListResult.Data.Sofa> sofas = currentSofaData.getSofaList();
            List<SofaListResult.Data.User> sofaOnUsers = currentSofaData.getUserList();

            if (sofas != null) {

                for (SofaListResult.Data.Sofa s : sofas) {

                    // Sofa ids run from 1 to 4 and map to child index id - 1; sofa 3, for example,
                    // is the third seat view.
                    SeatViewHolder holder = (SeatViewHolder) seatsLayout.getChildAt(s.getId() - 1).getTag();

                    if (sofaOnUsers != null) {

                        // A listed sofa is marked taken as soon as the user list is non-null; with
                        // no user list, every seat is reset below.
                        hasGrabedSeats[s.getId() - 1] = true;

                        for (SofaListResult.Data.User u : sofaOnUsers) {

                            // Users are matched to sofas by user id, and the matching user's name,
                            // avatar, level and VIP badge fill the seat.
                            if (u.getId() == s.getUserId()) {

                                // 刷新已被抢占的沙发
                                holder.statusText.setText(u.getNickName());
                                holder.grabButton.setText(getResources().getString(R.string.grab_sofa));
                                holder.grabButton.setBackgroundResource(R.drawable.img_grab_sofa_btn_bg);
                                ImageLoader.loadImage(holder.headImage, u.getPic(), Integer.MAX_VALUE, Integer.MAX_VALUE, R.drawable.default_user_bg);
                                holder.levelIcon.setVisibility(View.VISIBLE);
                                // The level icon comes from the user's total coin spend, run
                                // through LevelCalculator.
                                holder.levelIcon.setImageResource(LevelCalculator.getUserLevelIcon((int) LevelCalculator.calculate(u.getFinance().getCoinSpendTotal()).getLevel()));

                                holder.vipIcon.setVisibility(View.VISIBLE);

                                // NONE hides the badge, and any type other than COMMON_VIP or
                                // TRIAL_VIP gets the extreme badge.
                                if (u.getVipType() == VipType.NONE) {

                                    holder.vipIcon.setVisibility(View.GONE);

                                } else if (u.getVipType() == VipType.COMMON_VIP) {

                                    holder.vipIcon.setImageResource(R.drawable.img_vip_normal);

                                } else if (u.getVipType() == VipType.TRIAL_VIP) {

                                    holder.vipIcon.setImageResource(R.drawable.img_trial_vip);

                                } else {

                                    holder.vipIcon.setImageResource(R.drawable.img_vip_extreme);

                                }

                            }

                        }

                    }

                }

            }

            // 还原未被抢占的沙发
            for (int i = 0; i < hasGrabedSeats.length; i++) {

                // Empty seats get the default picture and the occupy label; the level icon is
                // INVISIBLE so it keeps its space, while the VIP icon is GONE.
                if (!hasGrabedSeats[i]) {

                    SeatViewHolder holder = (SeatViewHolder) seatsLayout.getChildAt(i).getTag();
                    holder.statusText.setText(getResources().getString(R.string.sofa_empty));
                    holder.grabButton.setText(getResources().getString(R.string.occupy_sofa));
                    holder.grabButton.setBackgroundResource(R.drawable.img_occupy_sofa_btn_bg);
                    holder.headImage.setImageResource(R.drawable.img_seats_default);
                    holder.levelIcon.setVisibility(View.INVISIBLE);
                    holder.vipIcon.setVisibility(View.GONE);

                }

            }

        }

    }

    /**
     * 抢沙发接口回调
     * 
     * @param sofaId
     *            被抢沙发id
     * @param coinCount
     *            抢多少通宝
     */
    @Override
    public final void grabSofa(int sofaId, long coinCount) {

        // Reads the cached user's coin balance; the bid is sent only when the balance covers
        // coinCount, for example 600 against a balance of 1000.
        long currentUserAmount = ((UserInfoResult) CacheUtils.getInstance().get("UserInfo")).getData().getFinance().getCoinCount();

        if (currentUserAmount >= coinCount) {

            Finance finance = ((UserInfoResult) CacheUtils.getInstance().get("UserInfo")).getData().getFinance();
            // Coins come off the cached Finance before the request, so a balance of 1000 drops to
            // 400 and the spend total rises by 600 at once; onFailure adds them back.
            finance.setCoinCount(currentUserAmount - coinCount);
            finance.setCoinSpendTotal(finance.getCoinSpendTotal() + coinCount, true);
            String token = (String) CacheUtils.getInstance().get("AccessToken");
            long roomId = MarqueeSettings.getRoomId();
            RequestBuilder<BaseResult> requestBuilder = new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "live/grab_sofa" + sofaId);
            // The price goes into the path divided by 100, so a bid of 600 is sent as 6; long
            // division drops any remainder.
            requestBuilder.appendPath(token).appendPath(roomId).appendPath(coinCount / 100).addParam("qd", CommonParams.getParams().get("f")).execute(new ResultCallback<BaseResult>() {

                @Override
                public void onSuccess(BaseResult result) {

                    ToastUtils.show(R.string.job_done, Toast.LENGTH_SHORT);

                    // The activity refresh runs only when LiveActivity is on top of the stack.
                    if (ActivityStack.getInstance().getCurrentActivity() instanceof LiveActivity) {

                        ActivityRefresher.refresh(getContext(), true, false, false, false, false, false);

                    }

                    // 重新获取房间的沙发信息
                    loadSofaList();

                }

                @Override
                public void onFailure(BaseResult result) {

                    // the grab did not happen: the coins taken off above come back
                    finance.setCoinCount(finance.getCoinCount() + coinCount);
                    finance.setCoinSpendTotal(finance.getCoinSpendTotal() - coinCount, true);
                    // Code 30415 gets the live-closed message; every other failure gets the
                    // generic one.
                    if (result.getCode() == 30415) {

                        ToastUtils.show(R.string.live_closed_grab_failed, Toast.LENGTH_SHORT);

                    } else {

                        ToastUtils.show(R.string.job_failed, Toast.LENGTH_SHORT);

                    }

                }
            });

        } else {

            // With too few coins no request is sent, and the user is told so and taken to
            // recharge.
            ToastUtils.show(R.string.money_not_enough, Toast.LENGTH_SHORT);
            RechargeLauncher.launch(getContext());

        }

    }

    /**
     * 获取房间的沙发信息
     */
    public final void loadSofaList() {

        // The room id is captured when the request starts, so the reply is filed under the room
        // that was asked for even if the current room has changed since.
        final long roomId = MarqueeSettings.getRoomId();
        RequestBuilder<SofaListResult> builder = new RequestBuilder<SofaListResult>(SofaListResult.class, ApiConfig.getBaseUrl(), "public/room_sofa");
        builder.appendPath(roomId).execute(new ResultCallback<SofaListResult>() {

            @Override
            public void onSuccess(SofaListResult result) {

                // 刷新内存和本地缓存的沙发信息 (under the room it was asked for)
                sofaDataMap.put(roomId, result.getData());
                // The whole map, covering all rooms, is written back under "SofaData", where
                // onFinishInflate reads it.
                CacheUtils.getInstance().put(
                        "SofaData", sofaDataMap);

                // 刷新视图 (only while that room is still the one shown)
                if (roomId == MarqueeSettings.getRoomId()) {
                    refreshSeats();
                }
            }

            // A failed load leaves the map and the seats unchanged.
            @Override
            public void onFailure(SofaListResult result) {

            }
        });
    }

    /**
     * 判断沙发视图的底部边距是否为0
     */
    public final boolean isAtBottom() {

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // The cast requires margin layout params from the parent; a zero bottom margin counts as
        // being at the bottom.
        return lp.bottomMargin == 0;

    }

    /**
     * 收起沙发页面
     */
    public final void collapse() {

        // Slides the view out by its own height.
        ViewAnimator.slideOut(SofaView.this, getHeight());

    }

    @Override
    public void onClick(View v) {

        if (LoginManager.isLoggedIn()) {

            // With no data for the current room, a load starts instead of the dialog, so the user
            // must tap again once the data arrives.
            if (sofaDataMap == null || sofaDataMap.get(MarqueeSettings.getRoomId()) == null) {

                // 正在刷新数据...
                ToastUtils.show(R.string.loading_sofa_info, Toast.LENGTH_SHORT);
                loadSofaList();

            } else {

                // 显示抢沙发确认对话框
                long currentBasePrice = 100;

                List<SofaListResult.Data.Sofa> sofaList = sofaDataMap.get(MarqueeSettings.getRoomId()).getSofaList();
                // The tag is the 1-based seat position set in onFinishInflate, matched against
                // sofa ids below.
                int position = (Integer) v.getTag();

                if (sofaList != null) {

                    // The price stays at 100 when the list is null or no sofa has this id;
                    // otherwise that sofa's base coin spend is used.
                    for (SofaListResult.Data.Sofa sofa : sofaList) {

                        if (sofa.getId() == position) {

                            currentBasePrice = sofa.getBaseCoinSpend();

                        }

                    }
                }

                // grabDialog is kept so refreshSeats can close it, and this view is the listener,
                // so confirm leads to grabSofa.
                grabDialog = new GrabSofaDialog(getContext(), position, currentBasePrice, SofaView.this);
                grabDialog.show();

            }

        } else {

            // Logged-out users get a login prompt instead.
            RechargeLauncher.showLoginTip(getContext(), LoginPrompt.getTitle(), LoginPrompt.getAction(), LoginPrompt.getMessage());

        }

    }

    @Override
    public void onDataChanged(DataEvent event, Object arg) {

        // 接收到抢沙发通知
        if (DataEvent.MESSAGE_PARSE_LIVE_SOFA_NOTIFY.equals(event)) {

            // The notify payload is a whole room's data and is filed under the current room id,
            // replacing what was there.
            sofaDataMap.put(MarqueeSettings.getRoomId(), (SofaListResult.Data) arg);
            CacheUtils.getInstance().put("SofaData", sofaDataMap);
            refreshSeats();

        }

    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();
        seatsLayout = (LinearLayout) findViewById(R.id.id_sofa_seats_layout);

        // 往模版布局中填充沙发位置
        for (int i = 0; i < 4; i++) {

            // Width 0 with weight 1 splits the row into four equal columns.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.weight = 1;
            View sofaItemView = View.inflate(getContext(), R.layout.layout_sofa_item_view, null);

            // 设置沙发id和事件监听
            sofaItemView.setTag(new SeatViewHolder(sofaItemView));
            // The holder is tagged on the item root, which refreshSeats reads, while the click
            // target carries the 1-based position that onClick reads.
            View grabSofa = sofaItemView.findViewById(R.id.id_item_user);
            grabSofa.setTag(i + 1);
            grabSofa.setOnClickListener(SofaView.this);
            seatsLayout.addView(sofaItemView, param);

        }

        // 本地沙发缓存
        sofaDataMap = (Map<Long, SofaListResult.Data>) CacheUtils.getInstance().get("SofaData");
        // A missing cache entry starts an empty map, so the seats stay untouched until data
        // arrives.
        if (sofaDataMap == null) {

            sofaDataMap = new HashMap<Long, SofaListResult.Data>();

        }

        // Cached seats are drawn at once only if the cache already holds this room.
        if (sofaDataMap.get(MarqueeSettings.getRoomId()) != null) {

            refreshSeats();

        }

        // 订阅抢沙发数据
        DataCenter.getInstance().register(DataEvent.MESSAGE_PARSE_LIVE_SOFA_NOTIFY, this, DataKeys.getDefault());

    }

}
