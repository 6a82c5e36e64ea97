/*
 * Shows a pull-to-refresh list of requested songs for one category, with no load-more. Each
 * refresh fetches the whole list from the show/order_list path with the category appended and
 * replaces the adapter's result, so nothing is merged or paged. The category has no XML source and
 * is read when a refresh starts. setCategory should therefore run before onAction triggers the
 * first refresh, which it does only while the adapter is empty.
 */
package com.rallerex.activity.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.rallerex.activity.R;
import com.rallerex.activity.activity.ActionListener;
import com.rallerex.activity.adapter.OrderedSongAdapter;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.OrderedSongsResult;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnRefreshListener;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;

public class OrderedSongListView extends RefreshLoadLayout implements ActionListener, OnRefreshListener {
    private OrderedSongAdapter adapter;
    private String category;

    public OrderedSongListView(Context context) {
        super(context);
        this.setupListView();
    }

    public OrderedSongListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setupListView();
    }

    private void setupListView() {
        ListView listView = this.getListView();
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setSelector(R.drawable.transparent);
        listView.setDivider(this.getResources().getDrawable(R.drawable.img_2pix_line));
        listView.setDividerHeight(2);
        listView.setFadingEdgeLength(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setFooterDividersEnabled(false);
        // This text is what the layout shows while the list has no rows.
        this.setEmptyText(R.string.not_has_song_requested);
        this.setOnRefreshListener(this);
        this.adapter = new OrderedSongAdapter(this.getContext(), listView);
        listView.setAdapter(this.adapter);
    }

    @Override
    public final void onAction() {
        if (this.adapter.getCount() == 0) {
            this.startRefresh();
        }
    }

    public final void setCategory(String category) {
        this.category = category;
    }

    @Override
    public void onRefreshStarted(View view) {
        // The category is read once per refresh, so a later setCategory affects only the next
        // refresh.
        String category = this.category;
        new RequestBuilder<>(OrderedSongsResult.class, ApiConfig.getBaseUrl(), "show/order_list").appendPath(category)
                .execute(new ResultCallback() {
            @Override
            public final void onSuccess(BaseResult result) {
                OrderedSongsResult songs = ((OrderedSongsResult) result);
                // The adapter is filled before completion is signalled; on failure the previous
                // result stays in place.
                OrderedSongListView.this.adapter.setResult(songs);
                OrderedSongListView.this.adapter.notifyDataSetChanged();
                OrderedSongListView.this.onRefreshComplete(true);
            }

            @Override
            public final void onFailure(BaseResult result) {
                OrderedSongListView.this.onRefreshComplete(false);
            }
        });
    }
}
