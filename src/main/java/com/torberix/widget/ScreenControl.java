package com.torberix.widget;

import android.app.Activity;
import android.view.View;

import com.torberix.AareadApp;
import com.torberix.util.RefreshController;
import com.torberix.vipimage.AppSettings;

/** Per-screen part of the display handling: full screen and the e-ink refresh state. */
public class ScreenControl {
	private final Activity activity;

	public ScreenControl(Activity activity) {
		this.activity = activity;
	}

	/** The screen comes to the front; a reading screen asks for a full redraw. */
	public void resume(boolean redraw) {
		View decor = activity.getWindow().getDecorView();
		if (AareadApp.screenControl != null) {
			AareadApp.screenControl.screenShown(decor);
		}
		if (redraw) {
			refresh(true);
		}
	}

	/** The screen leaves the front; unless another screen of the app follows, the app goes to the background. */
	public void pause(boolean toAppScreen) {
		if (!toAppScreen && AareadApp.screenControl != null) {
			AareadApp.screenControl.screenLeft(activity.getWindow().getDecorView());
		}
	}

	/** Redraws the screen; a full refresh restarts the e-ink refresh cycle. */
	public void refresh(boolean full) {
		View decor = activity.getWindow().getDecorView();
		if (full) {
			RefreshController.reset(RefreshController.mode, decor);
		}
		decor.invalidate();
	}

	public void enterFullScreen() {
		AppSettings.applyStatusBar(activity.getWindow(), true, true, AppSettings.isFullScreenBg);
	}

	public void exitFullScreen() {
		AppSettings.applyStatusBar(activity.getWindow(), false, true, AppSettings.isFullScreenBg);
	}
}
