package com.torberix.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/** The placeholder an ImageView shows while its bitmap loads; it knows the loading task. */
class AsyncDrawable extends BitmapDrawable {
	private final WeakReference<ImageLoadTask> taskRef;

	AsyncDrawable(Resources res, Bitmap placeholder, ImageLoadTask task) {
		super(res, placeholder);
		taskRef = new WeakReference<ImageLoadTask>(task);
	}

	ImageLoadTask getTask() {
		return taskRef.get();
	}
}
