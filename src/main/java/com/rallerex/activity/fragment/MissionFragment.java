/*
 * Shows the signed-in user's coin missions in a pull-to-refresh list, with each row's button set
 * by that mission's completion state, plus a first-recharge award row above the list. Pulling to
 * refresh calls ActivityRefresher.refresh. The list itself changes only when DataCenter delivers
 * MISSION_CHANGE to onDataChanged, which reloads mResultList from the "MissionList" cache entry
 * and ends the refresh. The fragment registers for events in onCreate and unregisters in
 * onDestroy. onActivityCreated must create mRefreshView and mAdapter before onResume uses them. On
 * every resume it also asks the recharge API whether a first-recharge award exists and shows or
 * hides that row.
 */
package com.rallerex.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.rallerex.activity.activity.BannerActivity;
import com.rallerex.activity.activity.CoinMissionActivity;
import com.rallerex.activity.activity.MainActivity;
import com.rallerex.activity.activity.SetNickNameActivity;
import com.rallerex.activity.activity.StarFollowingActivity;
import com.rallerex.activity.widget.SignAuthDialog;
import com.xiuba.lib.ActivityStack;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataChangeListener;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.model.FirstRechargeAwardResult;
import com.xiuba.lib.model.MissionListResult;
import com.xiuba.lib.api.RechargeApi;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.ui.BaseFragment;
import com.xiuba.lib.ui.MissionListener;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.util.RechargeLauncher;
import com.xiuba.lib.util.ToastUtils;
import com.rallerex.activity.adapter.BaseListAdapter;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnRefreshListener;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 领取金币Fragment
 *
 */
public class MissionFragment extends BaseFragment implements DataChangeListener, MissionListener, OnRefreshListener {
	public static final String TAG = "MissionFragment";

	private RefreshLoadLayout mRefreshView;

	private MissionTaskAdapter mAdapter;

	/**
	 * Mission list read from the "MissionList" cache entry in onDataChanged; it stays null until
	 * the first accepted MISSION_CHANGE event, and getCount reports 0 while it is null.
	 */
	private MissionListResult mResultList;

	/**
	 * Mission ids compared with Mission.getId() to choose the button action in
	 * MissionActionListener; the "money" id also changes the reward text.
	 */
	private static final String EDIT_NICK = "edit_nick";
	private static final String ADD_FOLLOWING = "add_following";
	private static final String SEND_GIFT = "send_gift";

	private static final String MONEY = "money";
	
	/**
	 * Static, so every instance shares it; checkIsFirstRecharge fills it from the
	 * "first_charge_Marquee_tip" property and the award row's click reads it, doing nothing while
	 * it is empty.
	 */
	static String urlRechargeAward = "";
	
	/**
	 * 任务Adapter
	 */
	final class MissionTaskAdapter extends BaseListAdapter {
		@Override
		public final int getCount() {
			return mResultList != null ? mResultList.getData().getMissions().size() : 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The three child views are cached in an array stored as the row's tag, so
			// findViewById runs only when a row is first inflated and recycled rows reuse the
			// array.
			View[] views = null;
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.layout_mission_page_item, null);

				views = new View[3];
				views[0] = convertView.findViewById(R.id.id_task_name);
				views[1] = convertView.findViewById(R.id.id_coin_number);
				views[2] = convertView.findViewById(R.id.id_task_item_img);

				convertView.setTag(views);
			} else {
				views = (View[]) convertView.getTag();
			}
			Map<String, Integer> doneTaskMap = mResultList.getData().getCompletedMission();
			MissionListResult.Data.Mission mission = mResultList.getData()
					.getMissions().get(position);
			// A mission absent from the completed map is new; if present, value 0 makes it
			// available to claim and any other value makes it invalid. Example: completed
			// {"edit_nick": 0} makes edit_nick available, {"edit_nick": 1} makes it invalid, and
			// add_following, if not listed, stays new.
			int missionState = MISSION_STATE_NEW;
			for (String key : doneTaskMap.keySet()) {
				if (key.equals(mission.getId())) {
					missionState = doneTaskMap.get(key) == 0 ? MISSION_STATE_AVAILABLE : MISSION_STATE_INVALID;
					break;
				}
			}

			((TextView) views[0]).setText(mission.getTitle());

			// The MONEY mission shows a fixed reward string with no coin count.
			if (mission.getId().equals(MONEY)) {
				String rewardStr = getString(R.string.award_lots_of_coin2);
				((TextView) views[1]).setText(rewardStr);
			} else {
				String rewardStr = getString(R.string.award_lots_of_coin, mission.getCoin());

				// The coin count is found in the formatted text and coloured. Example: coin 50 and
				// text "Reward 50 coins" give beginIndex 7 and endIndex 9, so only "50" gets
				// award_coin_str_color.
				int beginIndex = rewardStr.indexOf(String.valueOf(mission.getCoin()));
				int endIndex = beginIndex + String.valueOf(mission.getCoin()).length();

				SpannableString str = new SpannableString(rewardStr);
				ForegroundColorSpan span = new ForegroundColorSpan(getResources()
						.getColor(R.color.award_coin_str_color));
				str.setSpan(span, beginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				((TextView) views[1]).setText(str);
			}

			Button button = (Button) views[2];
			final String missionId = mission.getId();

			button.setOnClickListener(null);
			// Available missions open SignAuthDialog with this fragment as its MissionListener,
			// after recording the mission id in mCurMissionId.
			if (missionState == MISSION_STATE_AVAILABLE) {
				button.setText(R.string.available);
				button.setTextColor(getResources().getColor(R.color.mission_available));

				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						mCurMissionId = missionId;

						SignAuthDialog dialog = new SignAuthDialog(getActivity(), MissionFragment.this);
						dialog.show();
					}
				});
			} else if (missionState == MISSION_STATE_NEW) {
				// New missions get a "do task" button whose listener opens the screen for that
				// mission id.
				button.setText(R.string.do_task);
				button.setTextColor(getResources().getColor(R.color.do_mission));

				button.setOnClickListener(new MissionActionListener(missionId));
			} else {
				// Invalid missions show a greyed label with no click action.
				button.setText(R.string.invalid);
				button.setTextColor(getResources().getColor(R.color.mission_invalid));

				button.setOnClickListener(null);
			}
			return convertView;
		}
	}

	public static final String INTENT_SEND_GIFT = "intent_send_gift";
	
	/**
	 * Maps a mission id to the screen where the user can complete it; an id matching none of the
	 * four constants makes the click do nothing.
	 */
	private final class MissionActionListener implements View.OnClickListener {
		private String missionId;

		private MissionActionListener(String missionId) {
			this.missionId = missionId;
		}

		@Override
		public final void onClick(View v) {
			if (EDIT_NICK.equals(missionId)) {
				startActivity(new Intent(getActivity(), SetNickNameActivity.class));
			} else if (ADD_FOLLOWING.equals(missionId)) {
				startActivity(new Intent(getActivity(), StarFollowingActivity.class));
			} else if (SEND_GIFT.equals(missionId)) {
				Intent openMain_Intent = new Intent(getActivity(), MainActivity.class).setFlags(
                        // 若存在，则移到前台，不存在则先建立
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
                        // 若目标Activity已在栈中，则清除其上的Activity
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// MainActivity receives INTENT_SEND_GIFT as true in the relaunch intent.
				openMain_Intent.putExtra(INTENT_SEND_GIFT, true);
				startActivity(openMain_Intent);
			} else if (MONEY.equals(missionId)) {
				RechargeLauncher.launch(getActivity());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
		return inflater.inflate(R.layout.mission, null);
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		// The views used by onResume, onDataChanged and the other callbacks are looked up here, so
		// those callbacks depend on this running first.
		mRefreshView = (RefreshLoadLayout) getView().findViewById(R.id.id_mission_list);
		mRefreshView.setLoadingText(getResources().getString(R.string.loading_mission_info));
		mRefreshView.setFailText(getResources().getString(R.string.request_mission_info_fail));
		mRefreshView.setOnRefreshListener(this);
		ListView list = mRefreshView.getListView();
		list.setHeaderDividersEnabled(false);
		list.setFooterDividersEnabled(false);
		mAdapter = new MissionTaskAdapter();
		list.setAdapter(mAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Logged-out users get no mission refresh, but the first-recharge check below runs either
		// way.
		if (LoginManager.isLoggedIn()) {
			mRefreshView.startRefresh();
		}
		checkIsFirstRecharge();
	}
	
	private void checkIsFirstRecharge() {
		// The request uses the access token stored under the "AccessToken" cache key.
		String accessToken = (String) CacheUtils.getInstance().get("AccessToken");
		RechargeApi.firstRechargeAward(accessToken).execute(new ResultCallback() {

			@Override
			public void onSuccess(BaseResult result) {
				// the page's view may be gone by the time the answer comes
				if (getView() == null) {
					return;
				}
				FirstRechargeAwardResult resultData = (FirstRechargeAwardResult) result;
				// The award row is hidden when the server flag is false or the info array is
				// empty.
				if (!resultData.getData().ismFlag() || resultData.getData().getmInfo().length <= 0) {
					getView().findViewById(R.id.first_recharge_mission).setVisibility(View.GONE);
					return;
				}
				
				String[] pieces = resultData.getData().getmInfo();
				String content = "";
				// The info pieces are joined with no separator, e.g. ["First ", "recharge"]
				// becomes "First recharge".
				for (String s: pieces) {
					content += s;
				}
				
				// The link is the second piece of "first_charge_Marquee_tip" split on "*", e.g.
				// "tip*page" gives "page"; without a "*" it is cleared, and if the property or
				// list is missing the previous value stays.
				if (CacheUtils.getInstance().contains("properties_list")) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> properties_list = (HashMap<String, String>) CacheUtils.getInstance().get("properties_list");
					if (properties_list.get("first_charge_Marquee_tip") != null) {
						if (properties_list.get("first_charge_Marquee_tip").contains("*")) {
							List<String> list = StringUtil.split(properties_list.get("first_charge_Marquee_tip"), "*");
							urlRechargeAward = list.get(1);
						} else {
							urlRechargeAward = "";
						}
					}
				}
				
				TextView textView = (TextView) getView().findViewById(R.id.first_recharge_text);
				textView.setText(content);
					
				getView().findViewById(R.id.first_recharge_mission).setVisibility(View.VISIBLE);
				
				getView().findViewById(R.id.first_recharge_mission).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if (!urlRechargeAward.equals("")) {
							Intent intent = new Intent(getActivity(), BannerActivity.class);
							intent.putExtra("click_url", urlRechargeAward);
		            	    intent.putExtra("title", getString(R.string.recharge_award_title));
		            	    startActivity(intent);
						}
					}
				});
			}

			@Override
			public void onFailure(BaseResult result) {
				if (getView() != null) {
					getView().findViewById(R.id.first_recharge_mission).setVisibility(View.GONE);
				}
			}
			
		});
	}

	@Override
	public void onDrawBonusSuccess() {
		ActivityRefresher.refresh(getActivity());
		ToastUtils.show(R.string.get_reward_succeed, Toast.LENGTH_SHORT);
	}

	@Override
	public void onDataChanged(DataEvent event, Object obj) {
		// 数据改变时考虑是否要刷新UI
		if (ActivityStack.getInstance().getCurrentActivity() instanceof CoinMissionActivity && isVisible() && event.equals(DataEvent.MISSION_CHANGE)) {
			mResultList = (MissionListResult) CacheUtils.getInstance().get("MissionList");
			mAdapter.notifyDataSetChanged();
			mRefreshView.onRefreshComplete(true);
		} else {
			mRefreshView.onRefreshComplete(false);
		}
	}

	/**
	 * Row states derived in getView from the completed-mission map.
	 */
	private static final int MISSION_STATE_AVAILABLE = 1;
	private static final int MISSION_STATE_NEW = 2;
	private static final int MISSION_STATE_INVALID = 3;

	@Override
	public void onRefreshStarted(View arg0) {
		// Starting a refresh does not end it; onDataChanged calls onRefreshComplete once an event
		// arrives.
		ActivityRefresher.refresh(getActivity());
	}

	@Override
	public void onMissionListChanged() {
		// Redraws from the current mResultList without rereading the cache.
		mAdapter.notifyDataSetChanged();
		ToastUtils.cancel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only these two events reach onDataChanged; onDestroy removes both registrations.
		DataCenter.getInstance().register(DataEvent.REQUEST_MISSION_FAIL, this);
		DataCenter.getInstance().register(DataEvent.MISSION_CHANGE, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DataCenter.getInstance().unregister(this);
	}

}
