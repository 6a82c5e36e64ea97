package com.rallerex.activity.widget.live.menu;

/**
 * The items of the live room's menu.
 */
public enum LiveMenuItem {
	USER_CENTER, RECHARGE, STAR_COIN_CENTER, SLOT_GAME, BROADCAST, FAVSTARS, FANS_LIST, WONDER_GIFT,
	MODIFY_NICKNAME, VOICE, SONG_ORDER, SHOP_MALL, FAMILY, ADVICE, LOGOUT, SETTINGS
}
