package com.xiuba.lib.api;

import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.OfficialCommentResult;
import com.xiuba.lib.model.OfficialTopicInfoResult;
import com.xiuba.lib.model.OfficialTopicListResult;
import com.xiuba.sdk.request.RequestBuilder;

/**
 * Requests for topics (official and family ones) and their comments. Pages count from 1.
 */
public final class TopicRequests {
	private TopicRequests() {
	}

	/** Official topics with that label; an empty label gives all of them. */
	public static RequestBuilder<OfficialTopicListResult> getOfficialTopics(int size, int page, String label) {
		return new RequestBuilder<OfficialTopicListResult>(OfficialTopicListResult.class, ApiConfig.getBaseUrl(), "topicmg/official_list")
				.addParam("size", size).addParam("page", page).addParam("label", label);
	}

	public static RequestBuilder<OfficialTopicListResult> getFamilyTopics(long familyId, int size, int page) {
		return new RequestBuilder<OfficialTopicListResult>(OfficialTopicListResult.class, ApiConfig.getBaseUrl(), "topicmg/family_list")
				.appendPath(familyId).addParam("size", size).addParam("page", page);
	}

	/** A topic, official or a family's, with its author. */
	public static RequestBuilder<OfficialTopicInfoResult> officialTopicInfo(String topicId) {
		return new RequestBuilder<OfficialTopicInfoResult>(OfficialTopicInfoResult.class, ApiConfig.getBaseUrl(), "topicmg/info")
				.appendPath(topicId);
	}

	public static RequestBuilder<OfficialCommentResult> getOfficialComments(String topicId, int size, int page) {
		return new RequestBuilder<OfficialCommentResult>(OfficialCommentResult.class, ApiConfig.getBaseUrl(), "comments/list")
				.appendPath(topicId).addParam("size", size).addParam("page", page);
	}
}
