package com.xiuba.lib.util;

import com.xiuba.sdk.image.ImageLoader;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's in-memory cache of server data, by key ("UserInfo", "AccessToken", "GiftList"...).
 */
public final class CacheUtils {
	private static final CacheUtils INSTANCE = new CacheUtils();

	private final ConcurrentHashMap<String, Object> mCache = new ConcurrentHashMap<String, Object>();
	private static final ImageLoader IMAGE_LOADER = new ImageLoader();

	private CacheUtils() {
	}

	public static CacheUtils getInstance() {
		return INSTANCE;
	}

	/** The pictures loaded in full, kept in memory. */
	public static ImageLoader getImageLoader() {
		return IMAGE_LOADER;
	}

	public Object get(String key) {
		return mCache.get(key);
	}

	public void put(String key, Object value) {
		if (value == null) {
			mCache.remove(key);
		} else {
			mCache.put(key, value);
		}
	}

	public boolean contains(String key) {
		return mCache.containsKey(key);
	}

	public void remove(String key) {
		mCache.remove(key);
	}
}
