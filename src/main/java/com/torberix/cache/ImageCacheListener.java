package com.torberix.cache;

/** An adapter's cover bitmaps in memory: at most 4 MiB and an eighth of the heap. */
public class ImageCacheListener extends BitmapLruCache {
	public ImageCacheListener() {
		super((int) Math.min(4194304, Runtime.getRuntime().maxMemory() / 8L));
	}

	public void clear() {
		evictAll();
	}
}
