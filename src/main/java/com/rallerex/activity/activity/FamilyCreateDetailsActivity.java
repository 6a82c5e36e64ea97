/*
 * Collects a family name and a badge name, checks that neither is empty, and posts a family
 * creation application for the current user. The create button hides the keyboard and calls
 * preparCreateFamily, which validates the fields and hands them to requestCreateFamily. On
 * failure, the server result code picks either a toast or one of two confirm dialogs. One dialog
 * fetches the user's apply records, withdraws the first pending one and then resubmits through
 * preparCreateFamily. The other opens recharge. The progress indicator is dismissed by whichever
 * callback ends the chain.
 */
package com.rallerex.activity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.FamilyMemberApplyRecord;
import com.xiuba.lib.request.FamilyRequests;
import com.xiuba.sdk.request.RequestCallback;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.util.FamilyUtils;
import com.xiuba.lib.util.KeyboardUtils;
import com.xiuba.lib.util.RechargeLauncher;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.UserUtils;
import com.xiuba.lib.widget.dialog.BaseDialog;
import com.xiuba.lib.widget.dialog.ConfirmDialog;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.GetRequest;
import com.xiuba.sdk.request.PostRequest;
import com.xiuba.sdk.util.StringUtil;

/*
 * 创建家族须知界面
 */
public class FamilyCreateDetailsActivity extends BaseSlideClosableActivity {

	/**
	 * Used here only to fill the hint text through family_hint_txt_count_limit; nothing in this
	 * class enforces these lengths on the input.
	 */
	private static final int MAX_FAMILY_NAME_COUNT = 10;
	private static final int MAX_BADGE_COUNT = 2;
	/**
	 * requestFamilyApplyRecord withdraws the first apply record whose status equals this value.
	 */
	private static final int STATUS_APPLYING = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(R.string.build_family);
		// The layout must be set before initView, because initView looks up its views with
		// findViewById.
		setContentView(R.layout.layout_create_family_details_view);
		initView();
	}

	private void initView() {
		TextView nameHintTV = (TextView) findViewById(R.id.name_edit_length_hint);
		nameHintTV.setText(getString(
				R.string.family_hint_txt_count_limit, MAX_FAMILY_NAME_COUNT));
		TextView badgeHintTV = (TextView) findViewById(R.id.badage_edit_length_hint);
		badgeHintTV.setText(getString(
				R.string.family_hint_txt_count_limit, MAX_BADGE_COUNT));
		
		findViewById(R.id.id_create_family_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						
						// Both fields may hold focus, so the keyboard is hidden for each one
						// before the request starts.
						KeyboardUtils.hideSoftInput(findViewById(R.id.id_family_name_edit));
						KeyboardUtils.hideSoftInput(findViewById(R.id.id_family_badage_name));
						
						preparCreateFamily();
					}
				});
	}

	/**
	 * Reads the fields fresh on every call, so a resubmit after a withdrawal sends whatever the
	 * fields hold at that moment. An empty field shows a toast, clears that field and returns
	 * without sending a request.
	 */
	private void preparCreateFamily() {
		String familyname = ((EditText) findViewById(R.id.id_family_name_edit))
				.getText().toString();
		if (StringUtil.isEmpty(familyname)) {
			ToastUtils.show(getString(R.string.input_family_name_wrong),
					Toast.LENGTH_SHORT);
			((EditText) findViewById(R.id.id_family_name_edit))
					.setText("");
			return;
		}
		String familyBadage = ((EditText) findViewById(R.id.id_family_badage_name))
				.getText().toString();
		if (StringUtil.isEmpty(familyBadage)) {
			ToastUtils.show(getString(R.string.input_badge_name_wrong),
					Toast.LENGTH_SHORT);
			((EditText) findViewById(R.id.id_family_badage_name))
					.setText("");
			return;
		}
		requestCreateFamily(familyname, familyBadage);
	}

	/**
	 * familyName is final because the failure callback uses it in a toast. The progress indicator
	 * is shown before the user id check.
	 */
	private void requestCreateFamily(final String familyName, String badgeName) {

		ToastUtils.showProgress(FamilyCreateDetailsActivity.this,
				getString(R.string.apply_create_family_waiting));
		String family_manager_id = UserUtils.getUserId();
		if (family_manager_id != null) {
			new PostRequest<>(BaseResult.class,
					ApiConfig.getBaseUrl(), "user/family_apply/"+family_manager_id)
					.addParam("family_name", familyName)
					.addParam("badge_name", badgeName)
					.addParam("family_pic", "http://img.media.example/7/7/1383227235399.jpg")
					.addParam("family_notice", "天天家族")
					.execute(new RequestCallback<BaseResult>() {
						@Override
						public void onSuccess(BaseResult result) {
							// The callback records the submission, dismisses progress and shows a
							// toast before finish() closes the screen.
							FamilyUtils.onFamilyApplySubmitted(
									FamilyCreateDetailsActivity.this);
							ToastUtils.dismissProgress();
							ToastUtils.show(getString(R.string.verify_created_family_waiting),
									Toast.LENGTH_SHORT);
							
							finish();
						}

						@Override
						public void onFailure(BaseResult result) {
							ToastUtils.dismissProgress();
							// Each listed code gets its own handling. 30443 offers to withdraw a
							// pending application, 30442 shows a toast with the family name, 30413
							// and all unlisted codes show a failure toast, and 30412 offers
							// recharge.
							if (result.getCode() == 30443) {
								showDisapplyToCreateFamily("");

							} else if (result.getCode() == 30442) {
								ToastUtils.show(getString(R.string.family_created_prompt,
										familyName != null ? familyName : ""),
										Toast.LENGTH_SHORT);
							} else if (result.getCode() == 30413) {
								ToastUtils.show(R.string.fail_to_create_family_not_star, 
										Toast.LENGTH_SHORT);
							}
							else if(result.getCode() == 30412){
								showWealthNegativeDialog();
							}
							else {
								ToastUtils.show(R.string.fail_to_create_family,
										Toast.LENGTH_SHORT);
							}
						}
					});
		}
	}

	/**
	 * Relies on the progress indicator that requestFamilyApplyRecord opened. On success it calls
	 * preparCreateFamily again to resubmit the current fields.
	 */
	private void requestDisapplyFamily(String recordId) {
		FamilyRequests
				.disapplyFamily(UserUtils.getUserId(),
						recordId).execute(new RequestCallback<BaseResult>() {
					@Override
					public void onSuccess(BaseResult result) {
						ToastUtils.dismissProgress();
						ToastUtils.show(getString(R.string.success_to_disaplly_family),
								Toast.LENGTH_SHORT);
						preparCreateFamily();
					}

					@Override
					public void onFailure(BaseResult result) {
						ToastUtils.dismissProgress();
						ToastUtils.show(getString(R.string.fail_to_create_family),
								Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * Shows progress, then scans the records in list order. Only the first record with
	 * STATUS_APPLYING is withdrawn. For statuses [1, 3, 3], only index 1 is withdrawn, and the
	 * early return leaves progress open for that request's callback.
	 */
	private void requestFamilyApplyRecord() {
		ToastUtils
				.showProgress(FamilyCreateDetailsActivity.this,
						getString(R.string.cancel_apply_family_wating));
		String uid = UserUtils.getUserId();
		if (uid != null) {
			new GetRequest<>(FamilyMemberApplyRecord.class, ApiConfig
					.getBaseUrl(), "user/member_apply_record").appendPath(
					uid).execute(new RequestCallback() {
				@Override
				public void onSuccess(BaseResult result) {
					FamilyMemberApplyRecord familyResult = (FamilyMemberApplyRecord) result;
					if (familyResult != null
							&& familyResult.getDataList() != null) {
						for (int i = 0; i < familyResult.getDataList().size(); i++) {
							if (familyResult.getDataList().get(i).getStatus() == STATUS_APPLYING) {
								requestDisapplyFamily(familyResult.getDataList().get(i)
										.getApplyId());
								return;
							}
						}
					}
					// This point is reached when the result is null, the list is null, or no
					// record has a pending status. In that case it reports success and resubmits
					// at once.
					ToastUtils.dismissProgress();
					ToastUtils.show(getString(R.string.success_to_disaplly_family),
							Toast.LENGTH_SHORT);
					preparCreateFamily();
				}

				@Override
				public void onFailure(BaseResult result) {
					ToastUtils.dismissProgress();
					ToastUtils.show(getString(R.string.fail_to_create_family),
							Toast.LENGTH_SHORT);
				}
			});
		}
	}

	/**
	 * A dialog that is already showing is dismissed and shown again rather than left open.
	 */
	private void showDialog(BaseDialog dialog) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog.show();
	}

	/**
	 * The failure branch passes an empty string, so the message placeholder is filled with "".
	 */
	private void showDisapplyToCreateFamily(String familyName) {
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessage(getResources().getString(
				R.string.disapply_to_create_family,
				(familyName != null ? familyName : "")));
		dialog.setPositiveButtonText(R.string.forward_to_create_family);
		dialog.setNegativeButtonText(R.string.cancle_text);
		dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestFamilyApplyRecord();
			}
		});
		showDialog(dialog);
	}
	
	private void showWealthNegativeDialog(){
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessageRes(R.string.fail_to_create_family_not_enough_money);
		dialog.setNegativeButtonText(R.string.cancle_text);
		dialog.setPositiveButtonText(R.string.recharge_immediatly);
		dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RechargeLauncher.launch(FamilyCreateDetailsActivity.this);
				// The dialog is dismissed after the recharge screen is launched.
				dialog.dismiss();
			}
		});
		showDialog(dialog);
	}
}
