package com.xiuba.lib.ui;

/**
 * Hears how a follow or unfollow of a star ended.
 */
public interface FavStarListener {
	void onFavStarsChanged(boolean success, boolean isFollowed, long starId);
}
