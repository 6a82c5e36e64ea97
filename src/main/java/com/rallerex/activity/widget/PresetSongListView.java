/*
 * Shows a pull-to-refresh list of songs belonging to one preset song list, keyed by a numeric id.
 * Each refresh requests the show/song_list path with the id appended and replaces the adapter's
 * result; there is no load-more. setSongListId should run before the first refresh, otherwise the
 * request uses the field's default of 0.
 */
package com.rallerex.activity.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.rallerex.activity.R;
import com.rallerex.activity.activity.ActionListener;
import com.rallerex.activity.adapter.PresetSongAdapter;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.PresetSongsResult;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnRefreshListener;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;

public class PresetSongListView extends RefreshLoadLayout implements ActionListener, OnRefreshListener {
    private PresetSongAdapter adapter;
    private long songListId;

    public PresetSongListView(Context context) {
        super(context);
        this.setupListView();
    }

    public PresetSongListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setupListView();
    }

    private void setupListView() {
        ListView listView = this.getListView();
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(this.getResources().getDrawable(R.drawable.img_2pix_line));
        listView.setDividerHeight(2);
        // These two calls act on this layout rather than on listView.
        this.setFadingEdgeLength(0);
        this.setVerticalScrollBarEnabled(false);
        this.setEmptyText(R.string.preset_song_list_null_hint);
        this.setOnRefreshListener(this);
        this.adapter = new PresetSongAdapter(this.getContext(), listView);
        listView.setAdapter(this.adapter);
    }

    @Override
    public final void onAction() {
        // Refreshes when no result has arrived yet or the last one was empty; the null check comes
        // first so getDataList is never called on a missing result.
        if(this.adapter.getResult() == null || this.adapter.getResult().getDataList().size() == 0) {
            this.startRefresh();
        }
    }

    public final void setSongListId(long songListId) {
        this.songListId = songListId;
    }

    @Override
    public void onRefreshStarted(View view) {
        // The id is read when the refresh starts, so a later setSongListId affects only the next
        // refresh.
        long songListId = this.songListId;
        new RequestBuilder<>(PresetSongsResult.class, ApiConfig.getBaseUrl(), "show/song_list")
                .appendPath(songListId).execute(new ResultCallback() {
            @Override
            public final void onSuccess(BaseResult result) {
                PresetSongsResult songs = ((PresetSongsResult) result);
                PresetSongListView.this.adapter.setResult(songs);
                PresetSongListView.this.adapter.notifyDataSetChanged();
                PresetSongListView.this.onRefreshComplete(true);
            }

            @Override
            public final void onFailure(BaseResult result) {
                // On failure the previous result stays shown.
                PresetSongListView.this.onRefreshComplete(false);
            }
        });
    }
}
