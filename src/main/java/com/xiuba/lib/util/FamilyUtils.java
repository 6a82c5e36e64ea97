package com.xiuba.lib.util;

import android.app.Activity;

import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.model.FamilyInfoResult;
import com.xiuba.lib.request.FamilyRequests;

/**
 * The user's family, kept in the cache as "my_family".
 */
public final class FamilyUtils {
	private FamilyUtils() {
	}

	/** An application costs coins: the account is reloaded. */
	public static void onFamilyApplySubmitted(Activity activity) {
		ActivityRefresher.refresh(activity, true, false, false, false, false, false);
	}

	/** Reloads the user's family; tells MY_FAMILY_DATA_CHANGED when the user has one. */
	public static void refreshMyFamily() {
		String accessToken = UserInfoHolder.getAccessToken();
		if (accessToken == null) {
			return;
		}
		FamilyRequests.getMyFamily(accessToken).execute(new ResultCallback<FamilyInfoResult>() {
			@Override
			public void onSuccess(FamilyInfoResult result) {
				if (result.getData() == null) {
					CacheUtils.getInstance().remove("my_family");
				} else {
					CacheUtils.getInstance().put("my_family", result);
					DataCenter.getInstance().notifyDataChanged(DataEvent.MY_FAMILY_DATA_CHANGED, result);
				}
			}

			@Override
			public void onFailure(FamilyInfoResult result) {
			}
		});
	}
}
