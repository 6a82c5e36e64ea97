package com.rallerex.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.rallerex.activity.adapter.OfficialTopicAdapter;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.api.TopicRequests;
import com.xiuba.lib.model.FamilyInfoResult;
import com.xiuba.lib.model.OfficialTopicListResult;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.util.ToastUtils;

/**
 * A family (extras "family_id" and "family_name"): its topics, and the way to add one; the
 * user's own family also offers its settings. A header shows what else the caller gives.
 */
public class FamilyDetailsActivity extends BaseSlideClosableActivity implements AdapterView.OnItemClickListener {
	private long mFamilyId;
	private OfficialTopicAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFamilyId = getIntent().getLongExtra("family_id", 0);
		mActionBar.setTitle(getIntent().getStringExtra("family_name"));
		setContentView(R.layout.family_details);
		ListView listView = (ListView) findViewById(R.id.family_topic_list);
		showExtra(R.id.family_details_badge, "family_badge_name", R.string.family_badge);
		showExtra(R.id.family_details_leader, "family_leader_nick", R.string.family_manager_name);
		showExtra(R.id.family_details_members, "family_member_count", R.string.family_member_count);
		showExtra(R.id.family_details_stars, "family_star_count", R.string.family_star_count);
		showExtra(R.id.family_details_rank_support, "family_rank_support", R.string.family_rank_support);
		showExtra(R.id.family_details_rank_cost, "family_rank_cost", R.string.family_rank_cost);
		showExtra(R.id.family_details_rank_total, "family_rank_total", R.string.family_rank_total);
		showExtra(R.id.family_details_notice, "family_notice", R.string.family_notice_text);
		mAdapter = new OfficialTopicAdapter(listView);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
	}

	/** Shows the header's line of the extra, when the caller gave it. */
	private void showExtra(int id, String extra, int format) {
		Object value = getIntent().getExtras().get(extra);
		if (value != null) {
			TextView line = (TextView) findViewById(id);
			line.setText(getString(format, value));
			line.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// reloads on return, so that a topic just added shows
		TopicRequests.getFamilyTopics(mFamilyId, 30, 1).execute(new ResultCallback<OfficialTopicListResult>() {
			@Override
			public void onSuccess(OfficialTopicListResult result) {
				mAdapter.setResult(result);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(OfficialTopicListResult result) {
				ToastUtils.show(R.string.request_data_fail, Toast.LENGTH_SHORT);
			}
		});
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.family_details_actions, menu);
		FamilyInfoResult myFamily = (FamilyInfoResult) CacheUtils.getInstance().get("my_family");
		menu.findItem(R.id.action_family_settings).setVisible(myFamily != null && myFamily.getData().getId() == mFamilyId);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_add_family_topic) {
			if (LoginManager.isLoggedIn()) {
				startActivity(new Intent(this, FamilyAddTopicActivity.class).putExtra("family_id", mFamilyId));
			} else {
				ToastUtils.show(R.string.please_login, Toast.LENGTH_SHORT);
			}
			return true;
		} else if (item.getItemId() == R.id.action_family_settings) {
			startActivity(new Intent(this, FamilySettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OfficialTopicListResult.Data topic = mAdapter.getResult().getDataList().get(position);
		startActivity(new Intent(this, FamilyCommentsActivity.class).putExtra("topic_id", topic.getId())
				.putExtra("topic_title", topic.getTitle()));
	}
}
