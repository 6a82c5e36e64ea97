package com.xiuba.lib.request;

import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.constants.type.RoomListType;
import com.xiuba.lib.model.BannerListResult;
import com.xiuba.lib.model.OnlineVisitorCountResult;
import com.xiuba.lib.model.RoomListResult;
import com.xiuba.sdk.request.RequestBuilder;

/**
 * Requests to the API server, by what they ask for.
 */
public final class RequestManager {
	private RequestManager() {
	}

	/** A page of the rooms of one list. */
	public static RequestBuilder<RoomListResult> requestRoomList(RoomListType type, int page, int size) {
		return roomList(type.getValue(), page, size);
	}

	/** The newest rooms. */
	public static RequestBuilder<RoomListResult> requestNewRoomList(int size) {
		return roomList("new", 1, size);
	}

	private static RequestBuilder<RoomListResult> roomList(String kind, int page, int size) {
		return new RequestBuilder<RoomListResult>(RoomListResult.class, ApiConfig.getBaseUrl(), "public/room_list")
				.appendPath(kind).addParam("page", page).addParam("size", size);
	}

	public static RequestBuilder<BannerListResult> requestBanners() {
		return new RequestBuilder<BannerListResult>(BannerListResult.class, ApiConfig.getBaseUrl(), "public/banners");
	}

	/** The room of that number, as a list of one (or none). */
	public static RequestBuilder<RoomListResult> searchRoom(long roomId) {
		return new RequestBuilder<RoomListResult>(RoomListResult.class, ApiConfig.getBaseUrl(), "public/search_room")
				.appendPath(roomId);
	}

	/** The rooms whose star's nickname holds the keyword. */
	public static RequestBuilder<RoomListResult> searchKeyword(String keyword) {
		return new RequestBuilder<RoomListResult>(RoomListResult.class, ApiConfig.getBaseUrl(), "public/search")
				.addParam("keyword", keyword);
	}

	public static RequestBuilder<OnlineVisitorCountResult> loadOnlineVisitorCount() {
		return new RequestBuilder<OnlineVisitorCountResult>(OnlineVisitorCountResult.class, ApiConfig.getBaseUrl(), "online/visitor_count");
	}
}
