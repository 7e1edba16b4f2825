/*
 * The ImageView is built on the first show and reused after that. shown tracks whether it is
 * attached to the WindowManager, so repeated show or hide calls do nothing. When addView throws,
 * for example without the overlay permission, the error is logged and shown stays false, so a
 * later show tries again.
 */
package com.torberix.vipimage;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * A small floating button over other apps while speech goes on in the background; a tap brings
 * the reader back. Without the overlay permission nothing is shown.
 */
class OverlayView implements View.OnClickListener {
	private final WindowManager windowManager;
	private final VipImageActivity activity;
	private ImageView view;
	private boolean shown = false;

	OverlayView(WindowManager windowManager, VipImageActivity activity) {
		this.windowManager = windowManager;
		this.activity = activity;
	}

	public void show() {
		if (shown) {
			return;
		}
		if (view == null) {
			view = new ImageView(activity.getApplicationContext());
			view.setImageResource(activity.getApplicationInfo().icon);
			view.setOnClickListener(this);
		}
		// TYPE_APPLICATION_OVERLAY from API 26, TYPE_PHONE before; not focusable, so keys go to
		// the app underneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		try {
			windowManager.addView(view, lp);
			// Set only after addView succeeds.
			shown = true;
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	public void hide() {
		if (!shown) {
			return;
		}
		try {
			windowManager.removeView(view);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		// Reset even when removeView throws, so the next show adds the view again.
		shown = false;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, VipImageActivity.class);
		// NEW_TASK is needed because the start comes from the application context;
		// REORDER_TO_FRONT brings the existing reader forward.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.getApplicationContext().startActivity(intent);
	}
}
