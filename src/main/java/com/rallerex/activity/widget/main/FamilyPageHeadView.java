/*
 * Fills the family page header from the cached "my_family" result when there is one; otherwise it
 * fetches the user's family application records and shows the latest one, or an apply prompt.
 * onFinishInflate wires the tab strip, does a first bind and registers for MY_FAMILY_DATA_CHANGED.
 * Later rebinds come from onComplete for logged-in users, or from that event while MainActivity is
 * current and the view is shown. Tab changes are broadcast as FAMILY_TYPE_CHANGE with the tab
 * index. initAllFamilyTitle must run before setAllFamilyCount, or the label text reads "null".
 */
package com.rallerex.activity.widget.main;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.rallerex.activity.activity.CompletionListener;
import com.rallerex.activity.activity.FamilyDetailsActivity;
import com.rallerex.activity.activity.MainActivity;
import com.rallerex.activity.widget.ScrollableTabGroup;
import com.xiuba.lib.ActivityStack;
import com.xiuba.lib.request.FamilyRequests;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataChangeListener;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.data.DataKeys;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.ImageLoader;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.util.PrefsManager;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.model.FamilyInfoResult;
import com.xiuba.lib.model.FamilyMemberApplyRecord;
import com.xiuba.sdk.util.StringUtil;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;

import java.text.SimpleDateFormat;

public class FamilyPageHeadView extends LinearLayout implements CompletionListener, ScrollableTabGroup.OnTabChangedListener, DataChangeListener {

	/**
	 * Label for the all-family tab, set by initAllFamilyTitle; setAllFamilyCount appends "
	 * (count)" to it.
	 */
	private String allFamilyLabel;

	/**
	 * Set in onFinishInflate; selectTab dereferences it, so it cannot be used before inflation
	 * finishes.
	 */
	private ScrollableTabGroup tabGroup;

	public FamilyPageHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * With no cached family or no data in it, control passes to loadApplyRecord, which does
	 * nothing unless an "AccessToken" is cached.
	 */
	private void bindMyFamily() {
		FamilyInfoResult result = (FamilyInfoResult) CacheUtils.getInstance().get("my_family");
		if (result != null && result.getData() != null) {
			// The user already has a family, so the apply prompt stays hidden.
			findViewById(R.id.family_notice).setVisibility(View.INVISIBLE);
			final FamilyInfoResult.Data data = result.getData();
			ImageLoader.loadImage((ImageView) findViewById(R.id.id_family_poster), data.getFamilyPic(), Integer.MAX_VALUE, Integer.MAX_VALUE,
					R.drawable.default_user_bg);
			((TextView) findViewById(R.id.id_family_name)).setText(data.getFamilyName());
			findViewById(R.id.family_details_badge_text).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.family_details_badge_text)).setText(data.getBadgeName());
			((TextView) findViewById(R.id.id_family_manager_info)).setText(getResources().getString(R.string.family_manager_name,
					data.getBigLeader().getNickName()));
			// Member, star and topic counts are joined into one line from three format strings, in
			// that order.
			final StringBuilder text = new StringBuilder(getResources().getString(R.string.family_member_count, data.getMemberCount()))
					.append(getResources().getString(R.string.family_star_count, data.getStarCount()))
					.append(getResources().getString(R.string.family_topic_count, data.getTopicCount()));
			((TextView) findViewById(R.id.id_family_simple_info)).setText(text);

			findViewById(R.id.my_family).setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					// The cache is checked again at click time, so a click after the family entry
					// was removed does nothing; the id and name come from the data captured at
					// bind time.
					if (CacheUtils.getInstance().contains("my_family")) {
						final Intent intent = new Intent(getContext(), FamilyDetailsActivity.class);
						intent.putExtra("family_id", data.getId());
						intent.putExtra("family_name", data.getFamilyName());
						getContext().startActivity(intent);
					}
				}
			});
		} else {
			loadApplyRecord();
		}
	}

	/**
	 * Requests the application records with the cached token appended to the path; without a token
	 * nothing is requested and the header is left as it was.
	 */
	final void loadApplyRecord() {
		if (CacheUtils.getInstance().contains("AccessToken")) {
			final String token = (String) CacheUtils.getInstance().get("AccessToken");
			new RequestBuilder<FamilyMemberApplyRecord>(FamilyMemberApplyRecord.class,
					ApiConfig.getBaseUrl(), "user/member_apply_record").appendPath(token).execute(new ResultCallback() {
				@Override
				public final void onSuccess(BaseResult result) {
					final FamilyMemberApplyRecord applyRecords = (FamilyMemberApplyRecord) result;
					final int recordSize = applyRecords.getDataList().size();
					// An empty record list is handled like a failed request: the apply prompt is
					// shown.
					if (recordSize != 0) {
						// 显示最近一条申请记录
						final FamilyMemberApplyRecord.MemberApplyRecord applyRecord = applyRecords.getDataList().get(recordSize - 1);
						// Notice, badge and cancel button start hidden; only the UNTREATED case
						// shows the cancel button again.
						findViewById(R.id.family_notice).setVisibility(View.INVISIBLE);
						findViewById(R.id.family_details_badge_text).setVisibility(View.INVISIBLE);
						findViewById(R.id.cancle_applying_family).setVisibility(View.INVISIBLE);
						// Stays empty for a status outside the listed cases, which also shows the
						// apply prompt while the record's details are still filled in below.
						String applyStatusText = "";
						switch (applyRecord.getApplyStatus()) {
							case DISMISS:
								applyStatusText = getResources().getString(R.string.family_apply_status_dimiss);
								break;
							case KICK_OUT:
								applyStatusText = getResources().getString(R.string.family_apply_status_kick_out);
								break;
							case REFUSE:
								applyStatusText = getResources().getString(R.string.family_apply_status_refuse);
								break;
							case QUIT:
								applyStatusText = getResources().getString(R.string.family_apply_status_quit);
								break;
							case UNTREATED:
								applyStatusText = getResources().getString(R.string.family_apply_status_untreated);
								// Only a pending application can be withdrawn, so the cancel
								// button appears only for this status.
								findViewById(R.id.cancle_applying_family).setVisibility(View.VISIBLE);
								findViewById(R.id.cancle_applying_family).setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (CacheUtils.getInstance().contains("AccessToken")) {
											FamilyRequests.disapplyFamily((String) CacheUtils.getInstance().get("AccessToken"), applyRecord.getApplyId())
													.execute(new ResultCallback<BaseResult>() {
														@Override
														public final void onSuccess(BaseResult result) {
															ToastUtils.show(R.string.success_to_disaplly_family, Toast.LENGTH_SHORT);
															// After a withdrawal the records are fetched again,
															// so the header redraws from the new latest record.
															loadApplyRecord();
														}

														@Override
														public final void onFailure(BaseResult result) {
															ToastUtils.show(R.string.fail_to_disaplly_family, Toast.LENGTH_SHORT);
														}
													});
										}
									}
								});
								break;
							case CANCLE:
								applyStatusText = getResources().getString(R.string.family_apply_status_cancle);
								break;
							default:
								showApplyPrompt();
								break;
						}
						// Poster, name, time and status now describe the applied-for family; an
						// empty family name falls back to a string formatted with the family id.
						ImageLoader.loadImage((ImageView) findViewById(R.id.id_family_poster), applyRecord.getFamilyPic(), Integer.MAX_VALUE,
								Integer.MAX_VALUE, R.drawable.default_user_bg);
						((TextView) findViewById(R.id.id_family_name)).setText(StringUtil.isEmpty(applyRecord.getFamilyName()) ? getResources()
								.getString(R.string.no_family_name_prompt_text, applyRecord.getFamilyId()) : applyRecord.getFamilyName());
						((TextView) findViewById(R.id.id_family_simple_info)).setText(getResources().getString(R.string.family_applying_time,
								new SimpleDateFormat("yyyy.MM.dd HH:mm").format(applyRecord.getLastModify())));
						((TextView) findViewById(R.id.id_family_manager_info)).setText(getResources().getString(R.string.family_applying_status,
								applyStatusText));
						// Opens the applied-for family's details, with no cache check at click
						// time.
						findViewById(R.id.my_family).setOnClickListener(new View.OnClickListener() {
							@Override
							public final void onClick(View v) {
								final Intent intent = new Intent(getContext(), FamilyDetailsActivity.class);
								intent.putExtra("family_id", applyRecord.getFamilyId());
								intent.putExtra("family_name", applyRecord.getFamilyName());
								getContext().startActivity(intent);
							}
						});
					} else {
						showApplyPrompt();
					}
				}

				@Override
				public final void onFailure(BaseResult result) {
					// A failed request leaves the user with the apply prompt.
					showApplyPrompt();
				}
			});
		}
	}

	private void showApplyPrompt() {
		// Only the last of the six flags is true here.
		ActivityRefresher.refresh(getContext(), false, false, false, false, false, true);
		findViewById(R.id.family_notice).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.family_notice)).setText(getResources().getString(R.string.apply_family));
	}

	public final void initAllFamilyTitle() {
		allFamilyLabel = getResources().getString(R.string.all_family);
		// Reads the count saved under "family_list_size", or 0 if none was saved; a count of 12
		// shows as the label followed by " (12)".
		int count = PrefsManager.getPreferences().getInt("family_list_size", 0);
		setAllFamilyCount(count);
	}

	public final void selectTab(int index) {
		tabGroup.setSelectedIndex(index);
	}

	@Override
	public final void onComplete() {
		// Guests get no rebind.
		if (LoginManager.isLoggedIn()) {
			bindMyFamily();
		}
	}

	public final void setAllFamilyCount(int allFamilyCount) {
		((TextView) findViewById(R.id.all_family)).setText(new StringBuilder(String.valueOf(allFamilyLabel)).append(" (").append(allFamilyCount)
				.append(")").toString());
	}

	@Override
	public void onDataChanged(DataEvent event, Object data) {
		// While another activity is on top or the header is hidden, the event is ignored, and the
		// header is redrawn only on a later onComplete or event.
		if (DataEvent.MY_FAMILY_DATA_CHANGED.equals(event) && ActivityStack.getInstance().getCurrentActivity() instanceof MainActivity
				&& isShown()) {
			bindMyFamily();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Starts hidden; the bind below or showApplyPrompt decides whether it appears.
		findViewById(R.id.family_notice).setVisibility(View.INVISIBLE);
		tabGroup = (ScrollableTabGroup) findViewById(R.id.family_navigation);
		tabGroup.setOnTabChangedListener(this);
		bindMyFamily();
		// Registered after the first bind, so only later changes arrive through onDataChanged.
		DataCenter.getInstance().register(DataEvent.MY_FAMILY_DATA_CHANGED, this, DataKeys.getDefault());
	}

	@Override
	public void onTabChanged(ScrollableTabGroup tabGroup, View tabView, int tabIndex) {
		// The selected tab index is sent as the event data.
		DataCenter.getInstance().notifyDataChanged(DataEvent.FAMILY_TYPE_CHANGE, tabIndex);
	}
}
