/*
 * Reading-screen base that keeps RefreshController in step with the chosen display mode and
 * refresh interval. On pause it tells a ScreenControl whether the activity is finishing or opening
 * another in-app screen. Unlike the list and preference bases, it resumes ScreenControl with true.
 */
package com.torberix;

import android.app.Activity;
import android.content.Intent;

import com.torberix.util.RefreshController;
import com.torberix.widget.ScreenControl;

public class BaseReadActivity extends Activity {
	public ScreenControl screenControl=null;
	private boolean finishing=false;
	
	private int displayMode=0;
	private int textStyle=0;
	
	public void setDisplayMode(int displayMode){		
		this.displayMode=displayMode;
		// Mode 2 resets even when unchanged, so calling setDisplayMode(2) twice resets twice,
		// while setDisplayMode(1) after mode 1 does nothing.
		if(RefreshController.mode!=displayMode||RefreshController.mode==2){
			RefreshController.reset(displayMode,null);
		}
	}
	public void setTextStyle(int textStyle){		
		this.textStyle=textStyle;
		// textStyle is stored as the refresh interval. A change resets using the mode last stored
		// by setDisplayMode, so the order of the two setters affects which mode the reset sees.
		if(RefreshController.refreshInterval!=textStyle){
			RefreshController.refreshInterval=textStyle;
			RefreshController.reset(displayMode,null);
		}
	}
	@Override
	public void finish() {
		finishing=true;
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
		if(screenControl!=null) screenControl.pause(finishing);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(screenControl==null) screenControl=new ScreenControl(this);
		finishing=false;
		screenControl.resume(true);
	}
	@Override
	public void startActivity(Intent intent) {
		try {
			final String p=intent.getComponent().getClassName();
			if(p.contains("com.torberix")){
				finishing=true;
			}else{
				finishing=false;
			}
		} catch (Exception e) {
			finishing=false;
		}
		super.startActivity(intent);
	}
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		try {
			final String p=intent.getComponent().getClassName();
			if(p.contains("com.torberix")){
				finishing=true;
			}else{
				finishing=false;
			}
		} catch (Exception e) {
			finishing=false;
		}
		super.startActivityForResult(intent, requestCode);
	}
}
