package com.ab.cache.image;

import android.graphics.Bitmap;
import android.util.LruCache;

// Stand-in for AndBase's AbImageBaseCache (com.ab.cache.image): the in-memory bitmap cache of AbImageLoader.
public class AbImageBaseCache {

	private static AbImageBaseCache instance;
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static synchronized AbImageBaseCache getInstance() {
		if (instance == null) {
			instance = new AbImageBaseCache();
		}
		return instance;
	}

	public Bitmap getBitmap(String key) {
		return cache.get(key);
	}

	public void addBitmap(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}

	/** Bytes held. */
	public long getcaceSize() {
		return cache.size();
	}

	public void clearBitmap() {
		cache.evictAll();
	}
}
