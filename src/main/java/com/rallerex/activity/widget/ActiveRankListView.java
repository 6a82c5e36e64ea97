/*
 * Pull-to-refresh list showing one activity's ranking, with the activity id read from the activeId
 * XML attribute. The constructor styles the inner ListView, attaches the adapter, registers itself
 * as refresh listener and starts a refresh. onRefreshStarted requests the top 10 entries from
 * activevalue/active_rank with the activity id as a path segment, stores the result in the adapter
 * and completes the refresh with success or failure. Tapping a row opens a user-info popup for
 * that entry, and onAction shows the loading state only while the adapter is still empty.
 */
package com.rallerex.activity.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rallerex.activity.R;
import com.rallerex.activity.activity.ActionListener;
import com.rallerex.activity.adapter.ActiveRankAdapter;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.ActiveRankResult;
import com.xiuba.lib.widget.UserInfoPopup;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnRefreshListener;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;

public class ActiveRankListView extends RefreshLoadLayout implements AdapterView.OnItemClickListener, ActionListener, OnRefreshListener {

    private long activeId;
    private ActiveRankAdapter adapter;

    public ActiveRankListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ActiveRankListView);
        // A missing attribute gives 0, which is then sent as the path segment of every rank
        // request.
        activeId = attributes.getInt(R.styleable.ActiveRankListView_activeId, 0);
        attributes.recycle();

        ListView list = getListView();
        list.setCacheColorHint(Color.TRANSPARENT);
        list.setSelector(R.drawable.xml_pressed_bg);
        list.setDivider(getResources().getDrawable(R.drawable.divider_color));
        list.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));
        list.setFadingEdgeLength(0);
        list.setVerticalScrollBarEnabled(false);
        list.setFooterDividersEnabled(false);
        setOnRefreshListener(this);

        adapter = new ActiveRankAdapter(getContext(), list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // The refresh starts only after the adapter exists, because the success callback writes
        // its result into it.
        startRefresh();
        initLoad();
    }
    @Override
    public final void onAction() {
        if (adapter.getCount() == 0) {
            showLoading();
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks at or beyond getCount() are ignored, so getData() is only indexed within the
        // adapter's rows.
        if (position < adapter.getCount()) {
            new UserInfoPopup(getContext()).show(adapter.getResult().getData().get(position));
        }
    }
    @Override
    public void onRefreshStarted(View view) {
    	new RequestBuilder<ActiveRankResult>(ActiveRankResult.class, ApiConfig.getBaseUrl(), "activevalue/active_rank").appendPath(
        		activeId)
                .addParam("size", 10)
                .execute(new ResultCallback() {

                    @Override
                    public final void onSuccess(BaseResult result) {
                        ActiveRankResult rankResult = (ActiveRankResult) result;
                        adapter.setResult(rankResult);
                        adapter.notifyDataSetChanged();
                        // Completion is reported on both the success and the failure path, so
                        // every started refresh is finished.
                        onRefreshComplete(true);
                    }
                    @Override
                    public final void onFailure(BaseResult result) {
                        onRefreshComplete(false);
                    }
                });
    }
}
