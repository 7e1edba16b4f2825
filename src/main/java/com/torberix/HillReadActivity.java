/*
 * Base activity that keeps a ScreenControl in step with the activity lifecycle and copies screen
 * refresh settings into the static RefreshController. The ScreenControl is created on the first
 * onResume and reused after that. isstartactivity records whether the activity is leaving for
 * another screen of this package or finishing. onPause passes that flag to ScreenControl.pause,
 * and onResume clears it before calling resume and applying the full-screen setting.
 */
package com.torberix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torberix.util.RefreshController;
import com.torberix.util.ViewUtils;
import com.torberix.vipimage.AppSettings;
import com.torberix.widget.ScreenControl;

public class HillReadActivity extends Activity {

	protected ScreenControl screencontrol = null;
	
	// 是否正在启动其他界面或退出
	protected boolean isstartactivity = false;
	
	// 是否是退出操作
	protected boolean isNeedExit = false;

	// 屏幕刷新模式
	private int mScreenUpdateMode = 0;
	
	// 屏幕刷新间隔
	private int mScreenUpdateInterval = 0;

	@Override
	public void finish() {
		// Both flags are set before super.finish so that the onPause which follows treats this as
		// an exit.
		isstartactivity = true;
		isNeedExit = true;
		super.finish();
	}

	public int getScreenUpdateInterval() {
		return mScreenUpdateInterval;
	}

	public int getScreenUpdateMode() {
		return mScreenUpdateMode;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return the newest intent instead
		// of the one that first launched the activity.
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		screencontrol.pause(isstartactivity);
		screencontrol.exitFullScreen();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if(screencontrol==null) screencontrol = new ScreenControl(this);

		// Cleared on every resume, so a pause counts as a departure only if a start or finish call
		// set the flag again.
		isstartactivity = false;
		screencontrol.resume(true);
		if (AppSettings.isFullScreen) {
			screencontrol.enterFullScreen();
		} else {
			screencontrol.exitFullScreen();
		}
	}

	public void setScreenUpdateInterval(int interval) {
		mScreenUpdateInterval = interval;
		// RefreshController is reset, with the current mode, only when the shared interval
		// actually changes.
		if (RefreshController.refreshInterval != mScreenUpdateInterval) {
			RefreshController.refreshInterval = mScreenUpdateInterval;
			RefreshController.reset(mScreenUpdateMode, null);
		}
	}

	public void setScreenUpdateMode(int mode) {
		mScreenUpdateMode = mode;
		// A reset happens when the mode differs, and also whenever the shared mode is 2, even if
		// it is unchanged.
		if (RefreshController.mode != mScreenUpdateMode || RefreshController.mode == 2) {

			RefreshController.reset(mScreenUpdateMode, null);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// True only for an explicit component whose class name contains the package prefix, so
		// implicit intents and other apps' screens give false.
		isstartactivity = intent.getComponent() != null && intent.getComponent().getClassName().contains("com.torberix");
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		isstartactivity = intent.getComponent() != null && intent.getComponent().getClassName().contains("com.torberix");
		super.startActivityForResult(intent, requestCode);
	}

	protected void unbindDrawables(View view) {
		ViewUtils.recycleViewTree(view, null);
	}

}
