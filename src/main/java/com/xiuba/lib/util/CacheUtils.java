package com.xiuba.lib.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's in-memory cache of server data, by key ("UserInfo", "AccessToken", "GiftList"...).
 */
public final class CacheUtils {
	private static final CacheUtils INSTANCE = new CacheUtils();

	private final ConcurrentHashMap<String, Object> mCache = new ConcurrentHashMap<String, Object>();
	/** When each value was put, and until when a value put with a lifetime holds. */
	private final ConcurrentHashMap<String, Long> mSavedTimes = new ConcurrentHashMap<String, Long>();
	private final ConcurrentHashMap<String, Long> mExpiries = new ConcurrentHashMap<String, Long>();

	private CacheUtils() {
	}

	public static CacheUtils getInstance() {
		return INSTANCE;
	}

	public Object get(String key) {
		Long expiry = mExpiries.get(key);
		if (expiry != null && expiry < System.currentTimeMillis()) {
			remove(key);
		}
		return mCache.get(key);
	}

	public void put(String key, Object value) {
		if (value == null) {
			mCache.remove(key);
		} else {
			mCache.put(key, value);
			mSavedTimes.put(key, System.currentTimeMillis());
		}
		mExpiries.remove(key);
	}

	/** Puts a value that holds for lifeMs. */
	public void put(String key, Object value, long lifeMs) {
		put(key, value);
		mExpiries.put(key, System.currentTimeMillis() + lifeMs);
	}

	/** When the value was put, 0 if there is none. */
	public long getSavedTime(String key) {
		Long time = mSavedTimes.get(key);
		return time == null ? 0 : time;
	}

	public boolean contains(String key) {
		return mCache.containsKey(key);
	}

	public void remove(String key) {
		mCache.remove(key);
		mExpiries.remove(key);
	}
}
