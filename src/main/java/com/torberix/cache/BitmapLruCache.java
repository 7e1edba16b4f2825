package com.torberix.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/** Bitmaps by key, held up to a byte budget; the least recently used go first. */
public class BitmapLruCache extends LruCache<String, Bitmap> {
	public BitmapLruCache(int bytes) {
		super(bytes);
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
