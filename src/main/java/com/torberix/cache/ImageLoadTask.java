/*
 * Runs one cover decode for an ImageView on a background thread and delivers the result on the UI
 * thread. The view is held weakly and is used only while its drawable still refers to this task,
 * so a view rebound to another key never receives a stale bitmap. A decoded bitmap still goes into
 * the loader's cache if the view has moved on.
 */
package com.torberix.cache;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.torberix.vipimage.AppSettings;

import java.lang.ref.WeakReference;

class ImageLoadTask extends AsyncTask {

	final ImageLoader loader;
	private WeakReference viewRef;
	Object key;
	private String cacheKey;

	public ImageLoadTask(ImageLoader loader, ImageView view, Object key, String cacheKey) {
		super();
		this.loader = loader;
		this.viewRef = new WeakReference(view);
		this.key = key;
		this.cacheKey = cacheKey;
	}

	private ImageView getTargetView() {
		ImageView view = null;
		view = (ImageView) viewRef.get();

		if (this != ImageLoader.getBitmapTask(view)) {
			view = null;
		}

		return view;
	}

	protected Bitmap loadBitmap(Object... params) {
		Bitmap bitmap = null;
		if (bitmap == null && !isCancelled() && getTargetView() != null && !loader.cancelled) {
			// The request matches the final size from addCorners, for example (10 + 80) × 2 = 180
			// wide.
			final int width = (int) ((AppSettings.coverWidthExtra + 80) * AppSettings.displayScale);
			final int height = (int) ((AppSettings.coverHeightExtra + 100) * AppSettings.displayScale);
			bitmap = loader.decodeBitmap(key, width, height);
		}
		if (bitmap != null && loader.cache != null) {
			if (bitmap != null && !bitmap.isRecycled()) {
				loader.cache.put(cacheKey, bitmap);
			}
		}
		return bitmap;
	}

	protected void deliverResult(Bitmap result) {
		if (isCancelled() || loader.cancelled) {
			result = null;
		}

		ImageView imageView = getTargetView();
		if (result != null && imageView != null && !result.isRecycled()) {
			loader.setBitmapOnView(imageView, result);
		}

	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadBitmap(params);
	}

	@Override
	protected void onPostExecute(Object obj) {
		deliverResult((Bitmap) obj);
	}

}
