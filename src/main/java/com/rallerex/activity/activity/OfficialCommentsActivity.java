/*
 * Shows an official topic's comments beneath a header view that loads the topic's info from the
 * topic_id extra. The list lives in a RefreshLoadLayout. A refresh, started on every onResume,
 * fetches page 1 with 30 items and replaces the adapter's result. Load-more derives the current
 * page from the adapter's result with page size 10, requests the next page and merges it in. Every
 * response resets mAllDataLoaded, which the layout reads through isAllLoaded to decide whether
 * more can be loaded. Both the reply menu item and tapping a comment require login; otherwise they
 * open the login screen.
 */
package com.rallerex.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.rallerex.activity.adapter.OfficialCommentAdapter;
import com.rallerex.activity.widget.OfficialTopicInfoView;
import com.xiuba.lib.ActivityStack;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.api.TopicRequests;
import com.xiuba.lib.util.RechargeLauncher;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.PageUtils;
import com.xiuba.lib.util.ResultMerger;
import com.xiuba.lib.model.OfficialCommentResult;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.LoadStateProvider;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnLoadListener;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnRefreshListener;
import com.xiuba.sdk.request.BaseResult;

/**
 * 官方话题详情
 */
public class OfficialCommentsActivity extends BaseSlideClosableActivity implements AdapterView.OnItemClickListener, LoadStateProvider, OnLoadListener, OnRefreshListener {
	private RefreshLoadLayout mRefreshLayout;
	private OfficialCommentAdapter mAdapter;
    private String mTopicTitle;
	private String mTopicId;
    /**
     * Becomes true once a response returns fewer items than were requested. The next refresh or
     * load recomputes it from its own response.
     */
    private boolean mAllDataLoaded = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.official_comment_list);
		mTopicId = getIntent().getStringExtra("topic_id");
        mTopicTitle = getIntent().getStringExtra("topic_title");
		mRefreshLayout = (RefreshLoadLayout) findViewById(R.id.official_comment_list);
        // Inflated with no parent and loads its own topic info by id, independently of the comment
        // requests.
        OfficialTopicInfoView topicInfoView = (OfficialTopicInfoView) View.inflate(this, R.layout.official_topic_info, null);
        topicInfoView.loadTopicInfo(mTopicId);
        ListView lv = mRefreshLayout.getListView();
        // The header is added before setAdapter, as older ListView versions require. This also
        // means list positions include it.
        lv.addHeaderView(topicInfoView);
		mRefreshLayout.enableLoadMore();
		mAdapter = new OfficialCommentAdapter(lv);
		lv.setAdapter(mAdapter);
		mRefreshLayout.setOnRefreshListener(this);
		mRefreshLayout.setLoadStateProvider(this);
		mRefreshLayout.setOnLoadListener(this);
		lv.setOnItemClickListener(this);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.right_title_button_action, menu);
        MenuItem item = menu.findItem(R.id.action_confirm);
        item.setTitle(R.string.reply);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Logged-out users get a toast and the login screen. Otherwise the add-comment screen opens
     * with the topic id and title from this screen's intent.
     */
    private void addComment() {
        if (!LoginManager.isLoggedIn()) {
            ToastUtils.show(R.string.please_login, Toast.LENGTH_SHORT);
            startActivity(new Intent(this, LoginActivity.class));
        } else {
           Intent intent = new Intent(this, FamilyAddCommentActivity.class);
            intent.putExtra("topic_id", mTopicId);
            intent.putExtra("topic_title", mTopicTitle);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isResponsed = true;
        int id = item.getItemId();
        switch (id) {
            case R.id.action_confirm:
                addComment();
                break;
            default:
                isResponsed = super.onOptionsItemSelected(item);
                break;
        }
        return isResponsed;
    }


    @Override
    public boolean isAllLoaded() {
        return mAllDataLoaded;
    }
    @Override
    public void onLoadStarted(final View loadView) {
        // With no result yet, page stays 1, so the first load-more asks for page 2. Otherwise
        // PageUtils derives the page from the stored result, using the size of 10, and the request
        // asks for the page after it.
        OfficialCommentResult lastComments = mAdapter.getResult();
        int page = 1;
        if (lastComments != null) {
            page = PageUtils.getPage(lastComments, 10);
        }
        final int nextPage = page + 1;
        TopicRequests.getOfficialComments(mTopicId, 10, nextPage).execute(new ResultCallback() {
            @Override
            public void onSuccess(BaseResult result) {
                OfficialCommentResult appendResult = (OfficialCommentResult) result;
                // The previous and appended results are merged, then the merged result is stamped
                // with nextPage and size 10. The next load-more derives its page from these
                // values.
                OfficialCommentResult newest =  (OfficialCommentResult) ResultMerger.merge(mAdapter.getResult(), appendResult);
                newest.setPage(nextPage);
                newest.setSize(10);
                // Only the appended page is measured. For example, 7 items against a size of 10
                // marks all loaded, while exactly 10 leaves loading open.
                checkIfAllDataLoaded(appendResult, 10);
                mRefreshLayout.onLoadComplete(true);
                mAdapter.setResult(newest);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseResult result) {
                mRefreshLayout.onLoadComplete(false);
            }
        });
    }


    private void checkIfAllDataLoaded(OfficialCommentResult commentResult, int size) {
        // Strict comparison, so a full page never ends paging, even if it was the last one.
        mAllDataLoaded = (commentResult.getDataList().size() < size);
    }

    @Override
    public void onRefreshStarted(View refreshView) {
        // A refresh always restarts from page 1 with 30 items and replaces the adapter data. This
        // also resets mAllDataLoaded, so load-more can resume after the list was exhausted.
        TopicRequests.getOfficialComments(mTopicId, 30, 1).execute(new ResultCallback() {
            @Override
            public void onSuccess(BaseResult result) {
                OfficialCommentResult commentResult = (OfficialCommentResult) result;
                checkIfAllDataLoaded(commentResult, 30);
                mRefreshLayout.onRefreshComplete(true);
                mAdapter.setResult(commentResult);
                mAdapter.notifyDataSetChanged();
                // Page 1 and size 30 are stamped on the refreshed result, and the next load-more
                // derives its page from them.
                commentResult.setPage(1);
                commentResult.setSize(30);
            }

            @Override
            public void onFailure(BaseResult result) {
                mRefreshLayout.onRefreshComplete(false);
                // The network error toast only shows while the activity is alive in ActivityStack;
                // the layout is told the refresh failed either way.
                if (ActivityStack.getInstance().isAlive(OfficialCommentsActivity.this)) {
                    ToastUtils.show(R.string.internet_error, Toast.LENGTH_SHORT);
                }
            }
        });
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume reloads the list when the user returns from the add-comment
		// or reply screens.
		mRefreshLayout.startRefresh();
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!LoginManager.isLoggedIn()) {
            ToastUtils.show(R.string.please_login, Toast.LENGTH_SHORT);
            startActivity(new Intent(this, LoginActivity.class));
        } else if (!RechargeLauncher.isHeaderOrFooter(mRefreshLayout.getListView(), position)) {
            // Header rows are subtracted to get the data index. With only the topic info header,
            // position 1 maps to comment 0.
            int index = position - mRefreshLayout.getListView().getHeaderViewsCount();
            OfficialCommentResult.Data comment = mAdapter.getResult().getDataList().get(index);
            Intent intent = new Intent(this, FamilyReplyCommentActivity.class);
            intent.putExtra("comment_id", comment.getId());
            intent.putExtra("reply_user", comment.getNickName());
            startActivity(intent);
        }
    }
}
