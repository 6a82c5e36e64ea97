package com.rallerex.activity.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.model.FamilyInfoResult;
import com.xiuba.lib.request.FamilyRequests;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.sdk.request.BaseResult;

/**
 * Edits the notice of the user's family (extra "family_id"); the cached "my_family" takes the new
 * notice once the server has it.
 */
public class FamilyNoticeSettingActivity extends BaseSlideClosableActivity {
	private EditText mNoticeView;
	private long mFamilyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(R.string.family_notice);
		mFamilyId = getIntent().getLongExtra("family_id", 0);
		mNoticeView = new EditText(this);
		mNoticeView.setMinLines(4);
		setContentView(mNoticeView);
		FamilyInfoResult myFamily = (FamilyInfoResult) CacheUtils.getInstance().get("my_family");
		if (myFamily != null) {
			mNoticeView.setText(myFamily.getData().getFamilyNotice());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.right_title_button_action, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.action_confirm) {
			return super.onOptionsItemSelected(item);
		}
		final String notice = mNoticeView.getText().toString();
		FamilyRequests.editNotice(UserInfoHolder.getAccessToken(), mFamilyId, notice).execute(new ResultCallback<BaseResult>() {
			@Override
			public void onSuccess(BaseResult result) {
				FamilyInfoResult myFamily = (FamilyInfoResult) CacheUtils.getInstance().get("my_family");
				if (myFamily != null) {
					myFamily.getData().setFamilyNotice(notice);
				}
				ToastUtils.show(R.string.commit_success, Toast.LENGTH_SHORT);
				finish();
			}

			@Override
			public void onFailure(BaseResult result) {
				ToastUtils.show(result.getCode() == 30301 ? R.string.permission_denied : R.string.internet_error, Toast.LENGTH_SHORT);
			}
		});
		return true;
	}
}
