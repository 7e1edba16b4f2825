/*
 * Same lazily created LRU cache as LargeBitmapCache, with a smaller cap and no remove.
 */
package com.torberix.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class SmallBitmapCache {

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
			// Capped at 2097152 or one eighth of the heap limit, whichever is smaller, for example
			// 1572864 for a 12 MiB heap.
			int bytes = Math.min(2097152,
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

}
