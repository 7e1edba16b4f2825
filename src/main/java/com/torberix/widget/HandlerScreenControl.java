package com.torberix.widget;

import android.os.Handler;
import android.view.View;

import com.torberix.AareadApp;
import com.torberix.util.RefreshController;

/**
 * App-wide side of ScreenControl: when a screen leaves the front and no screen of the app comes
 * back shortly, the app is in the background and the e-ink refresh controller goes to sleep.
 */
public class HandlerScreenControl extends Handler {
	private static final long SLEEP_DELAY = 500;

	private View lastView;

	private final Runnable sleepTask = new Runnable() {
		public void run() {
			RefreshController.setSleep(true, lastView);
		}
	};

	public HandlerScreenControl(AareadApp app) {
		super(app.getMainLooper());
	}

	void screenShown(View view) {
		removeCallbacks(sleepTask);
		RefreshController.setSleep(false, view);
	}

	void screenLeft(View view) {
		lastView = view;
		removeCallbacks(sleepTask);
		postDelayed(sleepTask, SLEEP_DELAY);
	}
}
