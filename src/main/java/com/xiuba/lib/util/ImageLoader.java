package com.xiuba.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.xiuba.lib.config.ApiConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a picture from the server in an image view, the default picture until it has loaded.
 */
public final class ImageLoader {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

	private ImageLoader() {
	}

	/** Loads the picture at url (absolute, or a path on the API server), scaled down to fit width x height. */
	public static void loadImage(final ImageView view, String url, final int width, final int height, int defaultResId) {
		view.setImageResource(defaultResId);
		view.setTag(url);
		if (url == null || url.length() == 0) {
			return;
		}
		final String tag = url;
		final Handler handler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(tag, width, height);
				if (bitmap != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// the view may have been given another picture meanwhile
							if (tag.equals(view.getTag())) {
								view.setImageBitmap(bitmap);
							}
						}
					});
				}
			}
		});
	}

	/** The picture at url, scaled down to fit width x height; null if it cannot be had. Blocks. */
	public static Bitmap fetch(String url, int width, int height) {
		String address = url.startsWith("http") ? url : ApiConfig.getBaseUrl() + (url.startsWith("/") ? "" : "/") + url;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
			try {
				InputStream in = connection.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap != null && width > 0 && height > 0 && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
					float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
					bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
							Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
				}
				return bitmap;
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
