/*
 * Dialog base that keeps the constructing context both as a Context and as an Activity, and lets
 * subclasses size their window to the whole screen.
 */
package com.torberix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.torberix.vipimage.AppSettings;

public class BaseDialog extends Dialog {
	protected Context context;
	protected Activity activity;

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here.
		this.activity = (Activity) context;
	}

	/**
	 * Window setup after setContentView: the dialog fills the screen and follows the full-screen setting.
	 */
	public void initDialog() {
		Window window = getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		AppSettings.applyStatusBar(window, AppSettings.isFullShown, false, false);
	}
}
