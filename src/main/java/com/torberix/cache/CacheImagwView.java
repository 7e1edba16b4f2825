package com.torberix.cache;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The ImageView that shows covers and the loading picture. */
public class CacheImagwView extends ImageView {
	public CacheImagwView(Context context) {
		super(context);
	}

	public CacheImagwView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
