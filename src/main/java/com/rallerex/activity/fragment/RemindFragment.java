/*
 * Shows the signed-in user's reminders in a pull-to-refresh list and lets the user open, mark
 * read, delete or mute each one. Pages of 50 come from the remind/list endpoint and are merged
 * into mResult. After every change mResult is written to the cache under "remind_list", so
 * onResume can redraw from the cache or start a refresh when the cache is empty or the host intent
 * asks for one. onCreateView must run before onActivityCreated, which builds the adapter that
 * onResume and every request callback use. A tap looks up the topic before opening it and marks
 * the reminder read; a long press offers delete or stop reminding.
 */
package com.rallerex.activity.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.rallerex.activity.activity.DeletedTopicActivity;
import com.rallerex.activity.activity.FamilyCommentsActivity;
import com.rallerex.activity.activity.OfficialCommentsActivity;
import com.rallerex.activity.adapter.RemindListAdapter;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.api.TopicRequests;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.config.type.TopicType;
import com.xiuba.lib.model.OfficialTopicInfoResult;
import com.xiuba.lib.model.RemindListResult;
import com.xiuba.lib.ui.BaseFragment;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.PageUtils;
import com.xiuba.lib.util.ResultMerger;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.LoadStateProvider;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnLoadListener;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnRefreshListener;
import com.xiuba.lib.widget.dialog.ValuePickerDialog;
import com.xiuba.lib.widget.picker.ValuePickerListener;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;
import com.xiuba.sdk.util.StringUtil;
import com.xiuba.sdk.util.params.CommonParams;

/**
 * Registers itself with RefreshLoadLayout for all three roles, so the layout calls back here to
 * refresh, to load the next page and to ask whether more pages exist.
 */
public class RemindFragment extends BaseFragment
        implements OnRefreshListener, OnLoadListener, LoadStateProvider {
    public static final String TAG = RemindFragment.class.getSimpleName();
    /**
     * Sent as the page size and stamped on each response, so PageUtils can work out the next page
     * number from the merged result.
     */
    private static final int SIZE = 50;
    /**
     * Merged list of every page loaded since the last refresh, and the same object that is cached;
     * null until the first load or cache restore.
     */
    private RemindListResult mResult;
    private RefreshLoadLayout mRefreshView;
    private RemindListAdapter mAdapter;
    /**
     * Taken from the most recent response only; the layout reads it through isAllLoaded to stop
     * offering more pages.
     */
    private boolean mIsAllLoaded = false;

    /**
     * Fetches one page of reminders. Without an access token it ends the refresh or load on the
     * layout as failed and returns. The refresh flag chooses the page and also
     * whether the result replaces mResult or is appended to it.
     */
    private void requestRemindList(final boolean refresh) {
        String accessToken = UserInfoHolder.getAccessToken();
        // With no token no request is sent, but the layout is still told the refresh or load
        // ended, so its spinner stops.
        if (StringUtil.isEmpty(accessToken)) {
            if (refresh) {
                mRefreshView.onRefreshComplete(false);
            } else {
                mRefreshView.onLoadComplete(false);
            }
            return;
        }

        // a refresh starts again from the first page
        final int page = PageUtils.getNextPage(refresh ? null : mResult,
                               SIZE);

        // The token is a path segment, so the URL has the form remind/list/<token>; the qd value
        // is the "f" entry of the common parameters.
        new RequestBuilder<RemindListResult>(RemindListResult.class, ApiConfig.getBaseUrl(), "remind/list")
                .appendPath(accessToken)
                .addParam("page", page)
                .addParam("size", SIZE)
                .addParam("qd", CommonParams.getParams().get("f"))
                .execute(new ResultCallback<RemindListResult>() {
                    @Override
                    public void onSuccess(RemindListResult result) {
                        // The response is tagged with the page and size it was requested with
                        // before it is merged. PageUtils later works out the next page from
                        // mResult.
                        result.setPage(page);
                        result.setSize(SIZE);

                        // This reads the flag from the new page before merging, so the last page's
                        // answer decides whether loading continues.
                        checkIfAllDataLoaded(result);
                        mResult = (RemindListResult) ResultMerger.merge(refresh ? null : mResult, result);

                        // Caching the merged list lets a later onResume show it without any
                        // network request.
                        CacheUtils.getInstance().put("remind_list", mResult);
                        mAdapter.setData(mResult);
                        mAdapter.notifyDataSetChanged();

                        // Completion must match the kind of request that started it; a refresh is
                        // ended with onRefreshComplete and a page load with onLoadComplete.
                        if (refresh) {
                            mRefreshView.onRefreshComplete(true);
                        } else {
                            mRefreshView.onLoadComplete(true);
                        }
                    }

                    @Override
                    public void onFailure(RemindListResult result) {
                        // On failure mResult, the adapter and the cache keep their earlier
                        // contents; only the layout's state changes.
                        if (refresh) {
                            mRefreshView.onRefreshComplete(false);
                        } else {
                            mRefreshView.onLoadComplete(false);
                        }
                    }
                });
    }

    /**
     * Marks one reminder read on the server first and changes local state only after that. The
     * row is marked in the list passed in at click time; the list shown now (mResult, which a
     * refresh may have replaced) is what gets cached and shown.
     */
    private void markRead(final RemindListResult remindList,
                              final int newMessagePosition) {
        String accessToken = UserInfoHolder.getAccessToken();
        if (StringUtil.isEmpty(accessToken)) {
            return;
        }

        // The index was checked against this same list in the click handler. The row object is
        // captured now, so it is the one marked read, even if the list changes while the request
        // is in flight.
        final RemindListResult.Data data = remindList.getDataList().get(
                newMessagePosition);
        String messageId = data.getId();
        new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(),
                "remind/mark_read").appendPath(accessToken)
                .appendPath(messageId)
                .addParam("qd", CommonParams.getParams().get("f"))
                .execute(new ResultCallback<BaseResult>() {

                    @Override
                    public void onSuccess(BaseResult result) {
                        // markRead changes the row object in place; mResult reflects it whenever
                        // it still holds that object.
                        data.markRead();

                        CacheUtils.getInstance().put("remind_list", mResult);

                        mAdapter.setData(mResult);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(BaseResult result) {
                        // A failed request changes no data and only redraws the list.
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void checkIfAllDataLoaded(final RemindListResult result) {
        mIsAllLoaded = result.isAllDataLoaded();
    }

    /**
     * Reported to RefreshLoadLayout, which was registered as the load state provider in
     * onActivityCreated.
     */
    @Override
    public boolean isAllLoaded() {
        return mIsAllLoaded;
    }

    /**
     * Called by the layout when more rows are wanted; false makes requestRemindList fetch the next
     * page and append it.
     */
    @Override
    public void onLoadStarted(View view) {
        requestRemindList(false);
    }

    /**
     * Called by the layout on a refresh; true restarts from the first page and replaces mResult.
     */
    @Override
    public void onRefreshStarted(View view) {
        requestRemindList(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mRefreshView.setLoadingText(getResources().getString(R.string.loading_remind_list));
        mRefreshView.setFailText(getResources().getString(R.string.load_remind_list_failed));
        // Unlike the two texts above, the empty text is passed as a resource id.
        mRefreshView.setEmptyText(R.string.remind_empty_hint);

        mRefreshView.setOnRefreshListener(this);
        mRefreshView.setOnLoadListener(this);
        mRefreshView.setLoadStateProvider(this);

        ListView listView = mRefreshView.getListView();
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        // The adapter is created here, after onCreateView has set mRefreshView; onResume and the
        // request callbacks depend on it existing.
        mAdapter = new RemindListAdapter(listView);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap before any data has loaded, or on a position past the end of the data
                // list, does nothing.
                if (mResult == null || mResult.getDataList().size() <= position) {
                    return;
                }

                // The topic lookup and the mark-read request run independently; a failed topic
                // lookup does not stop the row from being marked read.
                checkTopicAndEntry(mResult.getDataList().get(position));

                // The same mResult that was bounds-checked above is passed, so the index is valid
                // in it.
                markRead(mResult, position);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Returning false here leaves the long press unhandled.
                if (mResult == null || mResult.getDataList().size() <= position) {
                    return false;
                }

                showOptionDialog(mResult.getDataList().get(position));

                // Returns true, so the long press does not also open the topic.
                return true;
            }
        });

    }

    /**
     * Shows the remind_option strings in a picker. Picking the first entry deletes this reminder
     * and picking the second stops reminders for it; any other position does nothing.
     */
    private void showOptionDialog(final RemindListResult.Data data) {

        ValuePickerDialog<Object> picker = new ValuePickerDialog<>(
                getActivity(), new ValuePickerListener<Object>() {

            @Override
            public void onValueSelected(Dialog dialog, PopupWindow window,
                                        int position, String value, String subValue, long dataId,
                                        Object attachedData) {
                if (position == 0) {
                    deleteRemind(data);
                } else if (position == 1) {
                    noLongerRemind(data);
                }
            }

        });

        picker.init();
        picker.getValuePicker().setTextColor(getResources().getColor(R.color.sub_title_text));
        String[] remindOptionArray = getResources().getStringArray(R.array.remind_option);
        picker.getValuePicker().setValues(remindOptionArray);
        picker.show();
    }

    /**
     * Removes the row locally only after the server confirms the delete, then caches the shorter
     * list so the row stays gone on resume. With no token it returns without any request or toast.
     */
    private void deleteRemind(final RemindListResult.Data data) {
        String accessToken = UserInfoHolder.getAccessToken();
        if (StringUtil.isEmpty(accessToken)) {
            return;
        }

        String messageId = data.getId();
        new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(),
                "remind/del").appendPath(accessToken)
                .appendPath(messageId)
                .addParam("qd", CommonParams.getParams().get("f"))
                .execute(new ResultCallback<BaseResult>() {

                    @Override
                    public void onSuccess(BaseResult result) {
                        mResult.getDataList().remove(data);

                        CacheUtils.getInstance().put("remind_list", mResult);

                        mAdapter.setData(mResult);
                        mAdapter.notifyDataSetChanged();

                        ToastUtils.show(R.string.delete_success, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onFailure(BaseResult result) {
                        ToastUtils.show(R.string.delete_fail, Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Sends remind/set for this reminder; both callbacks are empty, so the list, the cache and the
     * screen do not change and the user sees no result.
     */
    private void noLongerRemind(RemindListResult.Data data) {
        String accessToken = UserInfoHolder.getAccessToken();
        if (StringUtil.isEmpty(accessToken)) {
            return;
        }

        String messageId = data.getId();
        new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(),
                "remind/set").appendPath(accessToken)
                .appendPath(messageId)
                .addParam("qd", CommonParams.getParams().get("f"))
                .execute(new ResultCallback<BaseResult>() {

                    @Override
                    public void onSuccess(BaseResult result) {

                    }

                    @Override
                    public void onFailure(BaseResult result) {

                    }
                });
    }

    /**
     * Looks the topic up before opening it. A null title sends the user to DeletedTopicActivity
     * instead. Both kinds are looked up through TopicRequests.officialTopicInfo. A
     * failed lookup is silent for official topics and shows a toast for the others.
     */
    public void checkTopicAndEntry(final RemindListResult.Data data) {

        // Topic type only picks the comments screen: official topics open OfficialCommentsActivity
        // and every other type opens FamilyCommentsActivity.
        if (data.getTopicType() == TopicType.OFFICIAL_TOPIC) {
            TopicRequests.officialTopicInfo(data.getTopicId())
                    .execute(new ResultCallback<OfficialTopicInfoResult>() {

                        @Override
                        public void onSuccess(OfficialTopicInfoResult result) {
                            // A lookup that returns a null title is treated as a deleted topic.
                            if (result.getData().getTitle() != null) {
                                Intent intent = new Intent(getActivity(),
                                                           OfficialCommentsActivity.class);
                                intent.putExtra("topic_id", data.getTopicId());
                                // The title extra is filled from the reminder's content, not from
                                // the title returned by the lookup.
                                intent.putExtra("topic_title", data.getContent());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(),
                                                           DeletedTopicActivity.class);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onFailure(OfficialTopicInfoResult result) {

                        }
                    });
        } else {
            TopicRequests.officialTopicInfo(data.getTopicId()).execute(new ResultCallback<OfficialTopicInfoResult>() {
                @Override
                public void onSuccess(OfficialTopicInfoResult result) {
                    if (result.getData().getTitle() != null) {
                        Intent intent = new Intent(getActivity(),
                                                   FamilyCommentsActivity.class);
                        intent.putExtra("topic_id", data.getTopicId());
                        intent.putExtra("topic_title", data.getContent());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(),
                                                   DeletedTopicActivity.class);
                        startActivity(intent);
                    }
                }

                @Override
                public void onFailure(OfficialTopicInfoResult result) {
                    ToastUtils.show(R.string.get_topic_info_fail, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * The inflated RefreshLoadLayout is both the fragment's root view and the field that every
     * other method uses.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRefreshView = (RefreshLoadLayout) inflater.inflate(
                R.layout.refresh_load_layout, null);
        return mRefreshView;
    }

    /**
     * Runs on every resume: it reloads mResult from the cache, refreshing when the cache is
     * missing or empty or the host intent has force_refresh set, and otherwise redraws. Example: a
     * cached list of 3 rows without the extra is shown with no request; an empty cached list
     * starts a refresh.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The extra is read from the host activity's intent on every resume.
        boolean forceRefresh = getActivity().getIntent()
                .getBooleanExtra("force_refresh", false);
        mResult = (RemindListResult) CacheUtils.getInstance().get("remind_list");
        if (mResult == null || mResult.getDataList().size() <= 0 || forceRefresh) {
            mRefreshView.startRefresh();
        } else {
            mAdapter.setData(mResult);
            mAdapter.notifyDataSetChanged();
        }

    }

}
