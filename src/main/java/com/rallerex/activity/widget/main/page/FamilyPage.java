/*
 * Builds the family page once inflation finishes: a header view above a list of families, each row
 * showing name, badge and member count. loadFamilies fetches families for a sort and rebuilds both
 * mFamilies and the adapter's strings. It also stores the count in the preferences and in the
 * header. While attached, a FAMILY_TYPE_CHANGE event reloads the list with the sort carried in the
 * event. Each time the window becomes visible the header's onComplete runs. A tap on a family row
 * opens its details; a tap on the header's notice opens family creation for a logged-in user.
 */
package com.rallerex.activity.widget.main.page;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.rallerex.activity.R;
import com.rallerex.activity.activity.FamilyCreateDetailsActivity;
import com.rallerex.activity.activity.FamilyDetailsActivity;
import com.rallerex.activity.widget.main.FamilyPageHeadView;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataChangeListener;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.model.FamilyInfoResult;
import com.xiuba.lib.model.FamilyListResult;
import com.xiuba.lib.request.FamilyRequests;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.util.PrefsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The family page of the main screen: the user's family (or application) on top, then the
 * families in the order of the header's tab.
 */
public class FamilyPage extends FrameLayout implements DataChangeListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView mListView;
	private FamilyPageHeadView mHeadView;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Kept in the same order as the adapter's strings, so row index i maps to the family at index
	 * i.
	 */
	private final List<FamilyInfoResult.Data> mFamilies = new ArrayList<FamilyInfoResult.Data>();

	public FamilyPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Looked up here and not in the constructor, because the inflated layout's children exist
		// only once inflation has finished.
		mListView = (ListView) findViewById(R.id.family_list);
		mHeadView = (FamilyPageHeadView) View.inflate(getContext(), R.layout.layout_family_page_head, null);
		// The header is added before setAdapter, which older platform versions require.
		mListView.addHeaderView(mHeadView);
		mHeadView.initAllFamilyTitle();
		mHeadView.findViewById(R.id.family_notice).setOnClickListener(this);
		mAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// The first load uses sort 0.
		loadFamilies(0);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered on attach and unregistered on detach, so the page is a listener only while it
		// is in a window.
		DataCenter.getInstance().register(DataEvent.FAMILY_TYPE_CHANGE, this);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// back from another screen: the family or the application may have changed
		if (visibility == VISIBLE) {
			mHeadView.onComplete();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		DataCenter.getInstance().unregister(this);
	}

	private void loadFamilies(int sort) {
		FamilyRequests.getFamilyList(sort, 50, 1).execute(new ResultCallback<FamilyListResult>() {
			@Override
			public void onSuccess(FamilyListResult result) {
				// The data list and the adapter are rebuilt together, keeping row i of the adapter
				// on family i.
				mFamilies.clear();
				mFamilies.addAll(result.getDataList());
				mAdapter.clear();
				for (FamilyInfoResult.Data family : mFamilies) {
					mAdapter.add(family.getFamilyName() + " [" + family.getBadgeName() + "]  "
							+ getResources().getString(R.string.family_member_count, family.getMemberCount()));
				}
				// The count is also saved in the preferences under family_list_size.
				PrefsManager.getPreferences().edit().putInt("family_list_size", mFamilies.size()).apply();
				mHeadView.setAllFamilyCount(mFamilies.size());
			}

			// A failure keeps the families already shown.
			@Override
			public void onFailure(FamilyListResult result) {
			}
		});
	}

	@Override
	public void onDataChanged(DataEvent event, Object data) {
		if (DataEvent.FAMILY_TYPE_CHANGE.equals(event)) {
			// The event's data is the sort to reload with; it must be an Integer, or the cast
			// throws.
			loadFamilies((Integer) data);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions count the header rows too: with one header, position 1 is family 0, and
		// position 0 (the header) gives -1 and is ignored.
		int index = position - mListView.getHeaderViewsCount();
		if (index >= 0 && index < mFamilies.size()) {
			getContext().startActivity(new Intent(getContext(), FamilyDetailsActivity.class)
					.putExtra("family_id", mFamilies.get(index).getId()).putExtra("family_name", mFamilies.get(index).getFamilyName()));
		}
	}

	/** The prompt shown to a user without family or application: apply to create one. */
	@Override
	public void onClick(View v) {
		// A user who is not logged in gets no reaction.
		if (LoginManager.isLoggedIn()) {
			getContext().startActivity(new Intent(getContext(), FamilyCreateDetailsActivity.class));
		}
	}
}
