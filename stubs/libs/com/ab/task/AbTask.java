package com.ab.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.os.Handler;
import android.os.Looper;

// Stand-in for AndBase's AbTask (com.ab.task): runs an item's get() on a background pool, then its update() on
// the main looper. POOL is also the pool of AbHttpUtil and AbImageLoader.
public class AbTask {

	public static final ExecutorService POOL = Executors.newFixedThreadPool(5, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "AbTask");
			thread.setDaemon(true);
			return thread;
		}
	});

	public static AbTask newInstance() {
		return new AbTask();
	}

	public void execute(final AbTaskItem item) {
		final Handler handler = new Handler(Looper.getMainLooper());
		POOL.execute(new Runnable() {
			public void run() {
				item.getListener().get();
				handler.post(new Runnable() {
					public void run() {
						item.getListener().update();
					}
				});
			}
		});
	}
}
