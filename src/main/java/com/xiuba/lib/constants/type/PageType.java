package com.xiuba.lib.constants.type;

/**
 * The pages of the main screen that its menu opens.
 */
public enum PageType {
	PAGE_TYPE_COMMEND_STAR, PAGE_TYPE_RANK
}
