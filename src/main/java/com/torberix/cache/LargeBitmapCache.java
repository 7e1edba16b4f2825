/*
 * Process-wide LRU cache of bitmaps keyed by string and created once by init. Before init every
 * call is a no-op or returns null, and put keeps the first bitmap stored for a key.
 */
package com.torberix.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 大型位图缓存
 */
public class LargeBitmapCache {

	private static LruCache cache = null;

	public static Bitmap get(String key) {
		if (cache == null) {
			return null;
		}
		return (Bitmap) cache.get(key);
	}

	public static void clear() {
		if (cache != null) {
			cache.evictAll();
		}
	}

	public static void init(Context context) {
		if (cache == null) {
			// The capacity passed to BitmapLruCache is the smaller of 4194304 and one eighth of
			// the heap limit, for example 3145728 for a 24 MiB heap.
			int bytes = Math.min(4194304,
					(int) (Runtime.getRuntime().maxMemory() / 8L));
			cache = new BitmapLruCache(bytes);
		}
	}

	public static void put(String key, Bitmap bitmap) {
		if (cache != null && bitmap != null) {
			if (cache.get(key) == null) {
				cache.put(key, bitmap);
			}
		}
	}

	public static void remove(String key) {
		if (cache != null) {
			cache.remove(key);
		}
	}

}
