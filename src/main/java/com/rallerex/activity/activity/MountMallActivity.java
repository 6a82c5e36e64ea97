/*
 * Shows a list of mounts for sale and lets a logged-in user buy one. The list comes from a network
 * request, is stored in the shared cache under "MountMall", and is then read back into
 * mMountMallList, which the list adapter draws from. onPrepared starts a refresh on the layout,
 * which has this activity as its refresh listener. After a successful fetch, requestMountMall
 * notifies whichever activity is current if it implements MountMallListener. A row's buy button
 * checks login, VIP status and coins, then shows a confirm dialog whose listener calls
 * requestBuyMount. Dialogs are only shown while this activity is on top of ActivityStack.
 */
package com.rallerex.activity.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.rallerex.activity.widget.MountBuyDialog;
import com.rallerex.activity.widget.PromptDialog;
import com.xiuba.lib.ActivityStack;
import com.xiuba.lib.api.MyMountApi;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.config.type.VipType;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.DisplayUtil;
import com.xiuba.lib.util.ImageLoader;
import com.xiuba.lib.util.LoadingUtils;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.util.RechargeLauncher;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.lib.model.Finance;
import com.xiuba.lib.model.MountListResult;
import com.xiuba.lib.model.MountListResult.MountItem;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.ui.MountMallListener;
import com.rallerex.activity.adapter.BaseListAdapter;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnRefreshListener;
import com.xiuba.sdk.util.StringUtil;
import com.xiuba.sdk.request.BaseResult;

import java.util.List;

public class MountMallActivity extends BaseSlideClosableActivity implements MountMallListener,
        OnRefreshListener {

    private RefreshLoadLayout mRefreshLayout;
    /**
     * Replaced from the cached result in updateMountMall and null until then; the adapter counts
     * null as zero rows.
     */
    private List<MountItem> mMountMallList;
    private MountListAdapter mMountListAdapter;
    /**
     * The confirm dialog hands back the item it was built with as an Object, so the cast relies on
     * it being a MountItem.
     */
    MountBuyDialog.BuyListener mListener = new MountBuyDialog.BuyListener() {
        @Override
        public void onBuy(Object object) {
            MountItem mountItem = (MountItem) object;
            requestBuyMount(mountItem);
        }
    };

    /**
     * Formats the resource string with the item name and colours the first occurrence of that name
     * orange. Example: a format "Buy %s?" with the name "Dragon" gives "Buy Dragon?", and the span
     * covers start 4 to end 10.
     */
    private SpannableString getBuyMountSpan(int formatId, MountItem game) {
        String priceFormat = getString(formatId);
        String priceTxt = String.format(priceFormat, game.getName());
        SpannableString spannableString = new SpannableString(priceTxt);
        int start = priceTxt.indexOf(game.getName());
        int end = start + game.getName().length();
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffff8800")), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    private void initViews() {
        mRefreshLayout = (RefreshLoadLayout) findViewById(R.id.refresh_load_layout);
        // Adds 12dp of horizontal padding on each side of the list; there is no vertical padding.
        mRefreshLayout.setPadding(DisplayUtil.dpToPx(12), 0, DisplayUtil.dpToPx(12), 0);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setLoadingText(getResources().getString(
                R.string.loading_mount_info));
        mRefreshLayout.setFailText(getResources().getString(
                R.string.request_my_mount_info_fail));

        ListView listView = mRefreshLayout.getListView();
        View header = View.inflate(this, R.layout.layout_mount_mall_list_header_view, null);
        // The header is added before setAdapter, which ListView requires on older platform
        // versions.
        listView.addHeaderView(header);
        listView.setHeaderDividersEnabled(false);

        mMountListAdapter = new MountListAdapter();
        listView.setAdapter(mMountListAdapter);

        // Shows any list already in the cache straight away, before a network refresh finishes.
        updateMountMall();
    }

    /**
     * Needs both a logged-in user and a non-empty cached access token, and sends the user to login
     * otherwise. On success the coin balance is adjusted locally, a refresh runs if connected, and
     * a success prompt is shown. On failure, only result code 30412 while connected triggers the
     * same refresh.
     */
    private void requestBuyMount(MountItem game) {
        ToastUtils.show(this, getResources().getString(R.string.buying_mount_prompt_txt));
        String accessToken = (String) CacheUtils.getInstance().get("AccessToken");
        if (LoginManager.isLoggedIn() && !StringUtil.isEmpty(accessToken)) {

            ResultCallback<BaseResult> buyMountCallback = new ResultCallback<BaseResult>() {

                @Override
                public void onSuccess(BaseResult result) {
                    // Deducts the price from the locally held finance instead of fetching the
                    // balance again.
                    updateUserFinance(game);
                    if (isConnected()) {
                        ActivityRefresher.refresh(MountMallActivity.this, true, false, false,
                                false, true, false);
                    }
                    // Cancels the "buying" toast shown at the start of this method.
                    ToastUtils.cancel();
                    // The prompt is skipped if another activity has come on top while the request
                    // was running.
                    if (ActivityStack.getInstance().isTop(MountMallActivity.this)) {
                        SpannableString informStr = getBuyMountSpan(
                                R.string.success_to_buy_mount, game);

                        showPromptDialog(informStr, R.string.confirm, null);
                    }

                    game.getName();
                    LoadingUtils.dismiss();
                }

                @Override
                public void onFailure(BaseResult result) {
                    BaseSlideClosableActivity activity = MountMallActivity.this;
                    if (result.getCode() == 30412
                            && activity.isConnected()) {
                        ActivityRefresher.refresh(MountMallActivity.this, true, false, false,
                                false, true, false);
                    }
                    ToastUtils.cancel();

                    game.getName();
                    LoadingUtils.dismiss();
                }
            };
            // Both callback branches end by cancelling the toast and dismissing any loading
            // indicator.
            MyMountApi.buyMount(accessToken, game.getId()).execute(buyMountCallback);
        } else {
            RechargeLauncher.launchLogin(this);
        }
    }

    /**
     * formatId is only used for the confirm button's text; the message is always the
     * sure_to_buy_mount span. listener receives the item when the user confirms.
     */
    final void showMountBuyDialog(int formatId, MountBuyDialog.BuyListener listener, MountItem game) {
        if (ActivityStack.getInstance().isTop(MountMallActivity.this)) {
            MountBuyDialog dialog = new MountBuyDialog(this, game, listener);
            dialog.setMessage(getBuyMountSpan(R.string.sure_to_buy_mount, game));
            dialog.setConfirmText(getResources().getString(formatId));
            dialog.show();
        }
    }

    /**
     * Shows a single-button dialog. listener may be null for plain notices, as in the success and
     * VIP-only prompts.
     */
    final void showPromptDialog(CharSequence msg, int formatId, PromptDialog.PromptCallback listener) {
        if (ActivityStack.getInstance().isTop(MountMallActivity.this)) {
            PromptDialog dialog = new PromptDialog(this, listener);
            dialog.setSingleButton();
            dialog.setMessage(msg);
            dialog.setConfirmText(getResources().getString(formatId));
            dialog.show();
        }

    }

    /**
     * Example: with 500 coins and a price of 120, the balance becomes 380 and the spend total
     * rises by 120.
     */
    private void updateUserFinance(MountItem game) {
        if (LoginManager.isLoggedIn()) {
            // Assumes UserInfoHolder holds user info whenever LoginManager reports a logged-in
            // user.
            Finance finance = UserInfoHolder.getUserInfo().getData().getFinance();

            finance.setCoinCount(finance.getCoinCount() - game.getPrice());
            finance.setCoinSpendTotal(finance.getCoinSpendTotal() + game.getPrice(), true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews looks up refresh_load_layout
        // in it.
        setContentView(R.layout.refresh_load_layout);
        initViews();

    }

    /**
     * Reached from requestMountMall's success callback when this activity is the current one.
     */
    @Override
    public void onMountMallChanged() {
        updateMountMall();
    }

    public void requestMountMall() {

        final ResultCallback<BaseResult> mountListCallback = new ResultCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                final MountListResult mountListResult = (MountListResult) result;
                // The refresh is marked successful before the result is cached, so the rows update
                // only after the listener call below.
                mRefreshLayout.onRefreshComplete(true);
                CacheUtils.getInstance().put("MountMall", mountListResult);

                // The current activity is notified, not necessarily this one, so another
                // MountMallListener on top also picks up the new list.
                if (ActivityStack.getInstance().getCurrentActivity() instanceof MountMallListener) {
                    ((MountMallListener) ActivityStack.getInstance().getCurrentActivity())
                            .onMountMallChanged();
                }
            }

            @Override
            public void onFailure(BaseResult result) {
                mRefreshLayout.onRefreshComplete(false);
            }
        };
        MyMountApi.getMountList().execute(mountListCallback);
    }

    /**
     * Also ends any refresh indicator as successful. It does nothing until the cache holds
     * "MountMall" and the adapter exists; initViews creates the adapter before its own call here.
     */
    public void updateMountMall() {
        mRefreshLayout.onRefreshComplete(true);
        if (CacheUtils.getInstance().contains("MountMall")
                && mMountListAdapter != null) {
            MountListResult mountListResult = (MountListResult) CacheUtils.getInstance().get(
                    "MountMall");

            mMountMallList = mountListResult.getDataList();
            mMountListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows map one-to-one onto mMountMallList; the header view is handled by ListView, not counted
     * here.
     */
    private final class MountListAdapter extends BaseListAdapter {

        @Override
        public int getCount() {
            return mMountMallList == null ? 0 : mMountMallList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            final MountItem item = mMountMallList.get(position);
            ViewHolder holder;
            // A new row view gets its child views looked up once and stored as its tag; recycled
            // views reuse that holder.
            if (convertView == null) {

                convertView = View.inflate(MountMallActivity.this,
                        R.layout.layout_mount_item, null);

                holder = new ViewHolder();

                holder.picView = (ImageView) convertView
                        .findViewById(R.id.id_mount_pic);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.id_mount_name);
                holder.priceView = (TextView) convertView
                        .findViewById(R.id.id_mount_price);
                holder.buyButton = (Button) convertView
                        .findViewById(R.id.id_button_buy);

                holder.vipTab = convertView
                        .findViewById(R.id.id_vip_mount_tab);

                convertView.setTag(holder);
            }

            // Reads the holder back for both new and recycled views.
            holder = (ViewHolder) convertView.getTag();

            // The default room image is the placeholder until the mount picture loads.
            ImageLoader.loadImage(holder.picView, item.getPicUrl(), Integer.MAX_VALUE,
                    Integer.MAX_VALUE,
                    R.drawable.img_room_def);
            holder.nameView.setText(item.getName());
            holder.priceView.setText(String.format(getString(R.string.mount_price_format),
                    item.getPrice()));

            if (item.isVipMount()) {
                holder.vipTab.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the tab's space, so rows line up whether or not
                // the mount is VIP.
                holder.vipTab.setVisibility(View.INVISIBLE);
            }

            // A new listener is set on every bind so a recycled row's button acts on the item now
            // shown, not the earlier one.
            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.getName();
                    LoadingUtils.dismiss();
                    // Checks run in order: login, then VIP-only mounts, then coin balance, and
                    // only then the confirm dialog.
                    if (LoginManager.isLoggedIn()) {
                        if (item.isVipMount()) {
                            VipType vipType;
                            // Missing user info is treated the same as having no VIP level.
                            if (UserInfoHolder.getUserInfo() != null) {
                                vipType = UserInfoHolder.getUserInfo().getData().getVipType();
                            } else {
                                vipType = VipType.NONE;
                            }

                            if (vipType == VipType.NONE) {
                                showPromptDialog(
                                        MountMallActivity.this.getResources().getString(R.string.only_vip_can_by_mount),
                                        R.string.confirm, null);

                                return;
                            }
                        }

                        // With too few coins, the prompt's button opens recharge instead of
                        // buying.
                        if (!UserInfoHolder.hasEnoughCoin(item.getPrice())) {
                            showPromptDialog(getResources().getString(R.string.money_not_enough, item.getName()), R.string.recharge_now,
                                    new PromptDialog.PromptCallback() {

                                        @Override
                                        public void onConfirm() {
                                            RechargeLauncher.launch(MountMallActivity.this);
                                        }

                                    });

                        } else {
                            // Confirming this dialog calls mListener, which leads to
                            // requestBuyMount.
                            showMountBuyDialog(R.string.buy, mListener,
                                    item);
                        }

                    } else {
                        RechargeLauncher.launchLogin(MountMallActivity.this);
                    }

                }

            });

            return convertView;
        }

        private final class ViewHolder {
            private ImageView picView;
            private TextView nameView;
            private TextView priceView;
            private Button buyButton;
            private View vipTab;
        }
    }

    /**
     * Starts the network request, then shows the cached list at once if there is one; the fresh
     * list arrives later through the request callback.
     */
    @Override
    public void onRefreshStarted(View view) {

        requestMountMall();
        if (CacheUtils.getInstance().contains("MountMall")) {
            updateMountMall();
        }

    }

    @Override
    protected void onPrepared() {
        // Starts a refresh on the layout, which reports to this activity as its refresh listener.
        mRefreshLayout.startRefresh();

    }
}
