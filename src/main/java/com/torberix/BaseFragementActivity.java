/*
 * Fragment activity base that tells its ScreenControl, at each pause, whether this app's own
 * navigation caused it. isstartactivity is set by finish and by the two start calls, cleared on
 * resume and read in onPause.
 */
package com.torberix;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.torberix.widget.ScreenControl;

/**
 * Base for screens that hold fragments, with the same ScreenControl handling as BaseListActivity.
 */
public abstract class BaseFragementActivity extends FragmentActivity {
	public ScreenControl screencontrol=null;
	private boolean isstartactivity=false;

	@Override
	public void finish() {
		isstartactivity=true;
		super.finish();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(screencontrol!=null) screencontrol.pause(isstartactivity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Created on the first resume, so a pause before any resume skips the ScreenControl call.
		if(screencontrol==null) screencontrol=new ScreenControl(this);
		isstartactivity=false;
		screencontrol.resume(false);
	}
	@Override
	public void startActivity(Intent intent) {
		try {
			// True only for an explicit intent whose class name contains the package name; an
			// intent without a component throws here and counts as false.
			isstartactivity=intent.getComponent().getClassName().contains("com.torberix");
		} catch (Exception e) {
			isstartactivity=false;
		}
		super.startActivity(intent);
	}
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		try {
			isstartactivity=intent.getComponent().getClassName().contains("com.torberix");
		} catch (Exception e) {
			isstartactivity=false;
		}
		super.startActivityForResult(intent, requestCode);
	}
}
