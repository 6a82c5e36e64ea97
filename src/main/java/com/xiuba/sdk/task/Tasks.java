package com.xiuba.sdk.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work done off the main thread.
 */
public final class Tasks {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private Tasks() {
	}

	/** doInBackground runs on a worker thread; its result goes to onPostExecute on the main thread. */
	public abstract static class BackgroundTask {
		protected abstract Object doInBackground();

		protected void onPostExecute(Object result) {
		}

		public void execute() {
			final Handler mainHandler = new Handler(Looper.getMainLooper());
			EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					final Object result = doInBackground();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							onPostExecute(result);
						}
					});
				}
			});
		}
	}
}
