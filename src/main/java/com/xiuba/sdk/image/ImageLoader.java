package com.xiuba.sdk.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads full pictures from the server and keeps the last ones in memory, by URL.
 */
public class ImageLoader {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(16);

	/** Hears that a picture has loaded. */
	public interface ImageLoadListener {
		void onImageLoaded(String url, Bitmap bitmap);
	}

	/** The picture if it is in memory, else null. */
	public Bitmap getCachedBitmap(String url, BitmapFactory.Options options, int maxWidth, int maxHeight) {
		return mCache.get(url);
	}

	/** Forgets the picture, so that the next load fetches it anew. */
	public void remove(String url, int maxWidth, int maxHeight) {
		mCache.remove(url);
	}

	/** Loads the picture on a worker thread; the listener hears on the main thread if it loaded. */
	public void loadBitmap(final String url, final int maxWidth, final int maxHeight, final ImageLoadListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = com.xiuba.lib.util.ImageLoader.fetch(url, maxWidth, maxHeight);
				if (bitmap != null) {
					mCache.put(url, bitmap);
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onImageLoaded(url, bitmap);
						}
					});
				}
			}
		});
	}
}
