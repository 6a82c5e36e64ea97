package com.xiuba.lib.request;

import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.FamilyInfoResult;
import com.xiuba.lib.model.FamilyListResult;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;

/**
 * Requests for families and family applications.
 */
public final class FamilyRequests {
	private FamilyRequests() {
	}

	/** Withdraws an application; the user is given by id or by access token. */
	public static RequestBuilder<BaseResult> disapplyFamily(String user, String recordId) {
		return new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "user/cancel_family_apply")
				.appendPath(user).appendPath(recordId);
	}

	/** The user's family; its data is null when the user has none. */
	public static RequestBuilder<FamilyInfoResult> getMyFamily(String accessToken) {
		return new RequestBuilder<FamilyInfoResult>(FamilyInfoResult.class, ApiConfig.getBaseUrl(), "family/my")
				.appendPath(accessToken);
	}

	/** Families by members (sort 0) or newest first (sort 1). */
	public static RequestBuilder<FamilyListResult> getFamilyList(int sort, int size, int page) {
		return new RequestBuilder<FamilyListResult>(FamilyListResult.class, ApiConfig.getBaseUrl(), "family/list")
				.addParam("sort", sort).addParam("size", size).addParam("page", page);
	}

	public static RequestBuilder<BaseResult> editNotice(String accessToken, long familyId, String notice) {
		return new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "family/edit_notice")
				.appendPath(accessToken).appendPath(familyId).addParam("notice", notice);
	}
}
