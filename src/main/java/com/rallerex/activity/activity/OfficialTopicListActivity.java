/*
 * Lists official topics by category. onCreate builds six OfficialTopicListView instances: one with
 * an empty category for all topics and one per label string. Only the current view sits in the
 * container. The action-bar popup menu is bound to DataEvent.TOPIC_MENU, and onDataChanged
 * receives the chosen index through DataCenter, swaps the container's child and calls onAction on
 * the newly current view. The listener is registered in onCreate and unregistered in onDestroy.
 * The add-topic and reminder menu items require login.
 */
package com.rallerex.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.rallerex.activity.widget.OfficialTopicListView;
import com.rallerex.activity.widget.PopupMenuView;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataChangeListener;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.util.DisplayUtil;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.ui.BaseSlideClosableActivity;

import java.util.Arrays;

/**
 * 官方话题列表
 */
public class OfficialTopicListActivity extends BaseSlideClosableActivity implements DataChangeListener {

	/**
	 * The view currently in mContainer; onDataChanged replaces it.
	 */
	private OfficialTopicListView mCurrentView;
	private OfficialTopicListView mAllTopicView;
	private OfficialTopicListView mFeedbackTopicView;
	private OfficialTopicListView mTuCaoTopicView;
	private OfficialTopicListView mActionTopicView;
	private OfficialTopicListView mProductTopicView;
	private OfficialTopicListView mStarTopicView;
	private ViewGroup mContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.officail_topic_list);
		mAllTopicView = new OfficialTopicListView(this);
		// The empty category marks the all-topics view, which is shown first and is used for any
		// unmatched menu index.
		mAllTopicView.setCategory("");
		mCurrentView = mAllTopicView;
		// Only the initial view gets onAction during onCreate. The others get it when first
		// selected.
		mCurrentView.onAction();
		mFeedbackTopicView = new OfficialTopicListView(this);
		mFeedbackTopicView.setCategory(getString(R.string.feedback1));
		mTuCaoTopicView = new OfficialTopicListView(this);
		mTuCaoTopicView.setCategory(getString(R.string.tucao));
		mActionTopicView = new OfficialTopicListView(this);
		mActionTopicView.setCategory(getString(R.string.action));
		mProductTopicView = new OfficialTopicListView(this);
		mProductTopicView.setCategory(getString(R.string.product));
		mStarTopicView = new OfficialTopicListView(this);
		mStarTopicView.setCategory(getString(R.string.star));
		mContainer = (ViewGroup) findViewById(R.id.container);
		mContainer.addView(mAllTopicView);
		// Must be registered before the popup menu can deliver TOPIC_MENU events; onDestroy
		// removes it.
		DataCenter.getInstance().register(DataEvent.TOPIC_MENU, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.official_topics_activity_actions, menu);
		PopupMenuView topicTypePopupMenu = (PopupMenuView) MenuItemCompat.getActionView(menu.findItem(R.id.action_topic_type));
        topicTypePopupMenu.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Adds 4dp at the top and 3dp at the bottom on top of the view's existing padding.
        int topPadding = topicTypePopupMenu.getPaddingTop() + DisplayUtil.dpToPx(4);
        int bottomPadding = topicTypePopupMenu.getPaddingBottom() + DisplayUtil.dpToPx(3);
        topicTypePopupMenu.setPadding(topicTypePopupMenu.getPaddingLeft(), topPadding, topicTypePopupMenu.getPaddingRight(), bottomPadding);
		// Items come from the official_topic_type array, and their order must match the indexes
		// handled in onDataChanged.
		topicTypePopupMenu.bindItems(Arrays.asList(getResources().getStringArray(R.array.official_topic_type)), DataEvent.TOPIC_MENU);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isResponsed = true;
		int id = item.getItemId();
		switch (id) {
			case R.id.action_add_official_topic:
				if (LoginManager.isLoggedIn()) {
					startActivity(new Intent(this, OfficialAddTopicActivity.class));
				} else {
					// Logged-out users only get a toast here; no login screen is opened.
					ToastUtils.show(R.string.please_login, Toast.LENGTH_SHORT);
				}
				break;
			case R.id.action_my_topic_remind:
				if (!LoginManager.isLoggedIn()) {
					ToastUtils.show(R.string.please_login, Toast.LENGTH_SHORT);
				} else {
					startActivity(new Intent(this, MessageActivity.class).putExtra(MessageActivity.SHOW_REMIND, true));
				}
				break;
			default:
				isResponsed = super.onOptionsItemSelected(item);
				break;
		}
		return isResponsed;
	}

	@Override
	public void onDataChanged(DataEvent event, Object data) {
		if (DataEvent.TOPIC_MENU.equals(event)) {
			mContainer.removeAllViews();
			// Index 0, and any index not listed, falls back to the all-topics view. For example, 3
			// selects the action view.
			int index = (Integer) data;
			switch (index) {
				case 1:
					mCurrentView = mFeedbackTopicView;
					break;
				case 2:
					mCurrentView = mTuCaoTopicView;
					break;
				case 3:
					mCurrentView = mActionTopicView;
					break;
				case 4:
					mCurrentView = mProductTopicView;
					break;
				case 5:
					mCurrentView = mStarTopicView;
					break;
				default:
					mCurrentView = mAllTopicView;
					break;
			}
			// onAction runs on every switch, including reselecting the current category.
			mCurrentView.onAction();
			mContainer.addView(mCurrentView);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DataCenter.getInstance().unregister(this);
	}
}
