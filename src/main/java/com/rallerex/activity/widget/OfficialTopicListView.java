/*
 * Shows a pull-to-refresh, load-more list of topics for one category and opens a topic's comments
 * when a row is tapped. A refresh asks for 30 topics at page 0 and replaces the adapter's result.
 * Each load-more asks for 10 topics at a page derived from the stored page and size, then merges
 * them into that result. Both paths stamp page and size on the stored result, which is the only
 * paging state carried between requests. Both also set allLoaded, which the layout reads back
 * through isAllLoaded, and onAction starts a refresh only while the adapter is empty.
 */
package com.rallerex.activity.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.rallerex.activity.activity.ActionListener;
import com.rallerex.activity.activity.OfficialCommentsActivity;
import com.rallerex.activity.adapter.OfficialTopicAdapter;
import com.xiuba.lib.model.OfficialTopicListResult;
import com.xiuba.lib.api.TopicRequests;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.util.ResultMerger;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnLoadListener;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.LoadStateProvider;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnRefreshListener;
import com.xiuba.sdk.request.BaseResult;

public class OfficialTopicListView extends RefreshLoadLayout implements AdapterView.OnItemClickListener, ActionListener, OnLoadListener, LoadStateProvider, OnRefreshListener {
    private OfficialTopicAdapter adapter;
    private String category;
    /**
     * True once a successful response held fewer items than were requested; every successful
     * refresh or load sets it again.
     */
    private boolean allLoaded = false;

    public OfficialTopicListView(Context context) {
        super(context);
        setupListView();
    }

    public OfficialTopicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupListView();
        // The category comes from the XML attribute only in this constructor; setCategory replaces
        // it, and a view built in code has a null category until it is called.
        this.category = context.obtainStyledAttributes(attrs, R.styleable.OfficialTopicListView).getString(R.styleable.OfficialTopicListView_category);
    }

    private void setupListView() {
        ListView listView = this.getListView();
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(new ColorDrawable(419430400));
        listView.setDividerHeight(1);
        listView.setFadingEdgeLength(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(R.drawable.transparent);
        this.setOnRefreshListener(this);
        this.setLoadStateProvider(this);
        listView.setOnItemClickListener(this);
        this.setOnLoadListener(this);
        this.adapter = new OfficialTopicAdapter(listView);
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
    public boolean isAllLoaded() {
        return this.allLoaded;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // The position indexes the stored result's data list directly, so rows must map one-to-one
        // onto that list.
        OfficialTopicListResult.Data data = this.adapter.getResult().getDataList().get(position);
        Intent intent = new Intent(this.getContext(), OfficialCommentsActivity.class);
        intent.putExtra("topic_id", data.getId());
        intent.putExtra("topic_title", data.getTitle());
        this.getContext().startActivity(intent);
    }

    @Override
    public void onLoadStarted(View view) {
        int pageSize = 10;
        int page = 1;
        OfficialTopicListResult current = this.adapter.getResult();
        if (current != null) {
            // convert the loaded item count into pages of pageSize, rounding up
            int loadedCount = (current.getPage() * current.getSize());
            // Example: after a refresh, page 1 and size 30 give 30 items, exactly 3 pages of 10,
            // so page is 3 and nextPage 4; 35 items would round up to page 4.
            if ((loadedCount % pageSize) == 0) {
                page = (loadedCount / pageSize);
            }
            else {
                page = ((loadedCount / pageSize) + 1);
            }
        }

        int nextPage = (page + 1);
        TopicRequests.getOfficialTopics(pageSize, nextPage, this.category).execute(new ResultCallback() {
            @Override
            public final void onSuccess(BaseResult result) {
                OfficialTopicListResult pageResult = ((OfficialTopicListResult) result);
                // The new page is merged into whatever the adapter already holds, then page and
                // size are overwritten with this request's values so the next load continues from
                // here: after page 4 of 10, loadedCount is 40 and the next request is page 5.
                OfficialTopicListResult merged = (OfficialTopicListResult) ResultMerger.merge(OfficialTopicListView.this.adapter.getResult(), pageResult);
                merged.setPage(nextPage);
                merged.setSize(pageSize);
                OfficialTopicListView.this.allLoaded = pageResult.getDataList().size() < pageSize;
                OfficialTopicListView.this.adapter.setResult(merged);
                OfficialTopicListView.this.adapter.notifyDataSetChanged();
                // Completion is signalled only after the adapter is updated; on failure the old
                // result and allLoaded stay as they were.
                OfficialTopicListView.this.onLoadComplete(true);
            }

            @Override
            public final void onFailure(BaseResult result) {
                OfficialTopicListView.this.onLoadComplete(false);
            }
        });
    }

    @Override
    public void onRefreshStarted(View view) {
        // A refresh always restarts from page index 0 with 30 items, whatever is already loaded.
        TopicRequests.getOfficialTopics(30, 0, this.category).execute(new ResultCallback() {
            @Override
            public final void onSuccess(BaseResult result) {
                OfficialTopicListResult topics = ((OfficialTopicListResult) result);
                // Here completion is signalled before the adapter is updated, the reverse of the
                // load path.
                OfficialTopicListView.this.onRefreshComplete(true);
                // Page 1 and size 30 make the next load start from 30 items, that is, page 4 of
                // 10.
                topics.setPage(1);
                topics.setSize(30);
                OfficialTopicListView.this.allLoaded = topics.getDataList().size() < 30;
                OfficialTopicListView.this.adapter.setResult(topics);
                OfficialTopicListView.this.adapter.notifyDataSetChanged();
            }

            @Override
            public final void onFailure(BaseResult result) {
                OfficialTopicListView.this.onRefreshComplete(false);
                // Only a refresh failure shows a toast; a load failure just ends the load.
                ToastUtils.show(R.string.request_data_fail, Toast.LENGTH_SHORT);
            }
        });
    }
}
