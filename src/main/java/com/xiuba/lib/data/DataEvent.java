package com.xiuba.lib.data;

/**
 * The events that the app's parts send one another through DataCenter.
 */
public enum DataEvent {
	USER_INFO_UPDATE, UPLOAD_USER_INFO_SUCCESS, UPLOAD_USER_INFO_FAIL,
	PLEASE_LOGIN,
	LOAD_IMAGE, CLEAR_IMAGE, ADD_FOLLOWING_SUCCESS, DEL_FAVORITE_STAR, REQUEST_FAV_STAR_SUCCESS, REQUEST_FAV_STAR_FAILED
}
