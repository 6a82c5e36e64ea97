package com.xiuba.lib.data;

/**
 * The events that the app's parts send one another through DataCenter.
 */
public enum DataEvent {
	USER_INFO_UPDATE, UPLOAD_USER_INFO_SUCCESS, UPLOAD_USER_INFO_FAIL,
	RANK_ID_CHANGED, CLICK_TO_SWITCH_FANS, FANS_PAGE_CHANGE, LOAD_IMAGE, CLEAR_IMAGE,
	PLEASE_LOGIN
}
