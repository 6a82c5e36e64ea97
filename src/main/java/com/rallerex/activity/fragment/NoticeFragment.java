/*
 * Shows the user's notices as a pull-to-refresh list that loads more pages of 50 on demand. Each
 * page is requested from "msg/list" with the access token, merged into mResult with ResultMerger
 * and cached under "notice_list". On resume, onResume shows that cached list or starts a refresh.
 * Tapping a row opens NoticeInfoActivity and tells the server the notice was read. A long press
 * offers a dialog whose first option deletes the notice on the server. After each read mark or
 * delete, the list is re-cached and redrawn.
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
import com.rallerex.activity.activity.NoticeInfoActivity;
import com.rallerex.activity.adapter.NoticeAdapter;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.NoticeListResult;
import com.xiuba.lib.api.ResultCallback;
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
 * 
 * 通知Fragment
 * 
 */
public class NoticeFragment extends BaseFragment implements LoadStateProvider, OnLoadListener, OnRefreshListener {

    public static final String TAG = "NoticeFragment";

    /**
     * Page size sent as "size" and passed to PageUtils.getNextPage to pick the next page.
     */
    private static final int SIZE = 50;

    private RefreshLoadLayout mRefreshView;

    private NoticeAdapter mAdapter;

    /**
     * Merged result of every page loaded since the last refresh; onResume replaces it with the
     * cached copy, and the click, mark-read and delete paths all index into it.
     */
    private NoticeListResult mResult;

    /**
     * Set from each page response; RefreshLoadLayout reads it through isAllLoaded.
     */
    private boolean mIsAllLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {

        // The refresh layout itself is the fragment's root view.
        mRefreshView = (RefreshLoadLayout) inflater.inflate(R.layout.refresh_load_layout, null);
        return mRefreshView;
    }

    @Override
    public boolean isAllLoaded() {
        return mIsAllLoaded;
    }

    private void checkIfAllDataLoaded(NoticeListResult result) {
        mIsAllLoaded = result.isAllDataLoaded();
    }

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
        mRefreshView.setLoadingText(getResources().getString(R.string.loading_notice_list));
        mRefreshView.setFailText(getResources().getString(R.string.load_notice_list_failed));
        mRefreshView.setEmptyText(R.string.notice_empty_hint);

        mRefreshView.setOnRefreshListener(this);
        mRefreshView.setLoadStateProvider(this);
        mRefreshView.setOnLoadListener(this);

        ListView list = mRefreshView.getListView();
        list.setSelector(R.drawable.xml_pressed_bg);
        list.setHeaderDividersEnabled(false);
        list.setFooterDividersEnabled(false);

        mAdapter = new NoticeAdapter(list);
        list.setAdapter(mAdapter);

        // The position is checked against mResult so a tap on a row with no matching notice, or
        // before any list exists, does nothing.
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (mResult != null && mResult.getDataList().size() > position) {
                    enterNoticeInfo(mResult.getDataList().get(position));
                    markRead(mResult, position);
                }
            }
        };
        list.setOnItemClickListener(listener);

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mResult != null && mResult.getDataList().size() > position) {
                    showOptionDialog(mResult.getDataList().get(position));
                }
                // Returning true consumes the long press, so it does not also open the notice.
                return true;
            }
        });
    }

    /**
     * Only the first option in R.array.notice_option acts, deleting the notice; other selections
     * are ignored.
     */
    private void showOptionDialog(final NoticeListResult.Data data) {
        ValuePickerDialog<Object> dialog = new ValuePickerDialog<Object>(getActivity(),
                new ValuePickerListener<Object>() {
                    @Override
                    public void onValueSelected(Dialog parent, PopupWindow popup, int position, String value,
                            String extraValue, long id, Object info) {
                        if (position == 0) {
                            deleteNotice(data);
                        }
                    }
                });
        dialog.init();
        dialog.getValuePicker().setTextColor(getResources().getColor(R.color.sub_title_text));
        dialog.getValuePicker().setValues(getResources().getStringArray(R.array.notice_option));
        dialog.show();
    }

    /**
     * Title, content and timestamp are passed as intent extras.
     */
    private void enterNoticeInfo(NoticeListResult.Data data) {
        String title = data.getTitle();
        String content = data.getContent();
        long time = data.getTimeStamp();
        Intent intent = new Intent(getActivity(), NoticeInfoActivity.class);
        intent.putExtra("notice_title", title);
        intent.putExtra("notice_content", content);
        intent.putExtra("notice_time", time);

        startActivity(intent);
    }

    /**
     * Without an access token nothing is sent; otherwise msg/mark_read/{token}/{noticeId} is
     * called, and success marks the item read, re-caches mResult and redraws, while failure only
     * redraws.
     */
    private void markRead(NoticeListResult noticeList, int position) {

        String token = UserInfoHolder.getAccessToken();
        if (StringUtil.isEmpty(token)) {
            return;
        }

        final NoticeListResult.Data data = noticeList.getDataList().get(position);
        String noticeId = data.getNoticeId();

        // The "qd" parameter carries the "f" value from CommonParams.
        new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "msg/mark_read").appendPath(token)
                .appendPath(noticeId).addParam("qd", CommonParams.getParams().get("f"))
                .execute(new ResultCallback<BaseResult>() {

            @Override
            public void onSuccess(BaseResult result) {
                // The Data object is shared with noticeList, so marking it here also changes that
                // list; the list shown now (a refresh may have replaced it) is what gets cached.
                data.markReaded();
                CacheUtils.getInstance().put("notice_list", mResult);
                mAdapter.setData(mResult);

                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseResult result) {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A refresh computes the page from null, giving the first page, and replaces mResult; a
     * load-more passes mResult so PageUtils.getNextPage continues after the pages already held,
     * and the result is appended.
     */
    private void requestNoticeList(final boolean refresh) {

        String token = UserInfoHolder.getAccessToken();
        // Without a token, no request is sent and the refresh or load ends as failed.
        if (StringUtil.isEmpty(token)) {
            if (refresh) {
                mRefreshView.onRefreshComplete(false);
            } else {
                mRefreshView.onLoadComplete(false);
            }
            return;
        }

        final int page = PageUtils.getNextPage(refresh ? null : mResult, SIZE);
        new RequestBuilder<NoticeListResult>(NoticeListResult.class, ApiConfig.getBaseUrl(), "msg/list").appendPath(token)
                .addParam("page", page).addParam("size", SIZE).addParam("qd", CommonParams.getParams().get("f"))
                .execute(new ResultCallback() {

            @Override
            public void onSuccess(BaseResult result) {
                NoticeListResult pageResult = (NoticeListResult) result;
                // The response is stamped with the page and size it was requested with before it
                // is checked and merged.
                pageResult.setPage(page);
                pageResult.setSize(SIZE);
                checkIfAllDataLoaded(pageResult);
                // Merging with null makes this page the whole list on refresh; otherwise it is
                // appended to the existing pages.
                mResult = (NoticeListResult) ResultMerger.merge(refresh ? null : mResult, pageResult);
                // Caching the merged list lets onResume show it later without a request.
                CacheUtils.getInstance().put("notice_list", mResult);
                mAdapter.setData(mResult);

                mAdapter.notifyDataSetChanged();
                // The completion call matches the action that started the request, so the layout's
                // refresh or load-more indicator is the one that ends.
                if (refresh) {
                    mRefreshView.onRefreshComplete(true);
                } else {
                    mRefreshView.onLoadComplete(true);
                }
            }

            @Override
            public void onFailure(BaseResult result) {
                if (refresh) {
                    mRefreshView.onRefreshComplete(false);
                } else {
                    mRefreshView.onLoadComplete(false);
                }
            }
        });
    }

	@Override
	public void onLoadStarted(View arg0) {
		requestNoticeList(false);
	}

	@Override
	public void onRefreshStarted(View arg0) {
		requestNoticeList(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// The hosting activity can demand a fresh list through the "force_refresh" intent extra.
		boolean forceRefresh = getActivity().getIntent().getBooleanExtra("force_refresh", false);

		mResult = (NoticeListResult) CacheUtils.getInstance().get("notice_list");
		// A refresh runs when there is no cached list, it is empty, or a refresh is forced;
		// otherwise the cached list is shown directly.
		if (mResult == null || mResult.getDataList().size() <= 0 || forceRefresh) {
			mRefreshView.startRefresh();
		} else {
			mAdapter.setData(mResult);
			mAdapter.notifyDataSetChanged();
		}
	}
	
    /**
     * Without an access token nothing is sent; otherwise msg/del/{token}/{noticeId} is called and
     * the outcome is shown as a toast.
     */
    private void deleteNotice(final NoticeListResult.Data data) {
        String token = UserInfoHolder.getAccessToken();
        if (StringUtil.isEmpty(token)) {
            return;
        }

        final String noticeId = data.getNoticeId();

        new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "msg/del").appendPath(token)
                .appendPath(noticeId).addParam("qd", CommonParams.getParams().get("f"))
                .execute(new ResultCallback<BaseResult>() {

            @Override
            public void onSuccess(BaseResult result) {
                // List.remove drops the first element equal to data from the merged list before it
                // is re-cached and redrawn.
                mResult.getDataList().remove(data);
                CacheUtils.getInstance().put("notice_list", mResult);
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
}
