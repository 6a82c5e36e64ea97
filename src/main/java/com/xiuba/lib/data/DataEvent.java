package com.xiuba.lib.data;

/**
 * The events that the app's parts send one another through DataCenter.
 */
public enum DataEvent {
	USER_INFO_UPDATE, UPLOAD_USER_INFO_SUCCESS, UPLOAD_USER_INFO_FAIL,
	PLEASE_LOGIN,
	TOPIC_MENU, FAMILY_NEW_COMMENT_REPLY, MY_FAMILY_DATA_CHANGED, FAMILY_TYPE_CHANGE
}
