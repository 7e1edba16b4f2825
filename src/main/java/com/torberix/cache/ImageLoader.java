/*
 * Base for asynchronous bitmap loading into ImageViews, with subclasses supplying decodeBitmap.
 * load serves a cached bitmap directly. Otherwise it binds a new ImageLoadTask to the view through
 * an AsyncDrawable and runs it on a two-thread pool. That drawable is the only link between a view
 * and its pending task: getBitmapTask reads it, and shouldStartLoad uses it to cancel work for a
 * different key.
 */
package com.torberix.cache;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.BaseAdapter;
import android.widget.ImageView;


import java.lang.reflect.Method;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ImageLoader {
	/** 占位图片 */
	private Bitmap placeholder;
	/** 上下文 */
	protected Context context;
	/** 缓存 */
	ImageCacheListener cache;
	private BaseAdapter adapter;
	private ImageSource source;
	private boolean pending = false;

	protected boolean cancelled = false;
	private ExecutorService executor = Executors.newFixedThreadPool(2);

	protected ImageLoader(Context context, ImageSource source) {
		this.context = context;
		this.source = source;
	}

	/**
	 * ImageView 设置Bitmap方法
	 */
	void setBitmapOnView(ImageView imageView, Bitmap bitmap) {
		if (imageView != null) {
			imageView.setImageBitmap(bitmap);
			imageView.postInvalidate();
		}
	}

	/**
	 * Returns false when the view already has a task for an equal key, so duplicate requests are
	 * dropped; a task for another key or a null key is cancelled and true is returned.
	 */
	public static boolean shouldStartLoad(Object key, ImageView imageView) {
		boolean valid = true;
		final ImageLoadTask task = getBitmapTask(imageView);
		if (task != null) {
			final Object loaderKey = task.key;
			if (loaderKey == null || !loaderKey.equals(key)) {
				task.cancel(true);
			} else {
				valid = false;
			}
		}
		return valid;
	}

	static ImageLoadTask getBitmapTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable fakeDrawable = (AsyncDrawable) drawable;
				return fakeDrawable.getTask();
			}
		}
		return null;
	}

	protected abstract Bitmap decodeBitmap(Object data, int reqWidth, int reqHeight);

	/**
	 * Clears the cache and shuts down the pool. Running tasks are stopped through setCancelled.
	 */
	public void stop() {
		if (cache != null) {
			cache.clear();
		}
		executor.shutdown();
	}

	public void setCache(ImageCacheListener cache) {
		this.cache = cache;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	/**
	 * Returns true when a cached bitmap was set or a task was started. Returns false when runDiff
	 * asks the caller to defer, when the view is null, or when the same key is already loading. On
	 * a cache hit, any pending task finds no target, because the AsyncDrawable has been replaced.
	 */
	public boolean load(boolean runDiff, String cacheKey, Object reqKey, ImageView imageView, BaseAdapter baseAdapter) {
		boolean handled = true;
		this.adapter = baseAdapter;
		Bitmap bitmap = null;
		if (cache != null) {
			bitmap = this.cache.get(cacheKey);
		}

		if (bitmap != null && imageView != null && !bitmap.isRecycled()) {
			imageView.setImageBitmap(bitmap);
		} else if (imageView != null && shouldStartLoad(reqKey, imageView)) {
			if (runDiff) {
				handled = false;
			} else {
				ImageLoadTask task = new ImageLoadTask(this, imageView, reqKey, cacheKey);
				AsyncDrawable drawable = new AsyncDrawable(context.getResources(), placeholder, task);
				imageView.setImageDrawable(drawable);

				if (Build.VERSION.SDK_INT >= 11) {
					// 这个方法 API 11 及以上才能调用
					if (executor.isShutdown()) {
						executor = Executors.newFixedThreadPool(2);
					}
					try {
						// executeOnExecutor is looked up by reflection; if the lookup or call
						// throws, the task falls back to execute().
						Method method = AsyncTask.class.getMethod("executeOnExecutor",
								new Class[] { Executor.class, Object[].class });
						if (method != null) {
							method.invoke(task, executor, null);
						}
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
						task.execute();
					}
				} else {
					task.execute();
				}
			}
		} else {
			handled = false;
		}

		return handled;
	}

}
