/*
 * Base for the app's activities that drives a ScreenControl through the lifecycle and keeps the
 * global RefreshController in step with this screen's update mode and interval. isstartactivity
 * records whether the coming pause is due to finishing or opening one of the app's own activities,
 * and that flag is handed to ScreenControl.pause.
 */
package com.torberix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torberix.util.RefreshController;
import com.torberix.util.ViewUtils;
import com.torberix.widget.ScreenControl;

public abstract class BaseActivity extends Activity {
	private ScreenControl screencontrol = null;
	
	/**
	 * Reset to false on each resume; set true by finish or when an intent targets a class name
	 * containing "com.torberix".
	 */
	private boolean isstartactivity = false;
	private int mScreenUpdateMode=0;
	private int mScreenUpdateInterval=0;
	
	@Override
	public void finish(){
		isstartactivity=true;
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
		// Stored so that later getIntent calls return the newest intent rather than the first.
		setIntent(intent);	
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		// Null only if the activity pauses before its first resume.
		if(screencontrol != null)
			screencontrol.pause(isstartactivity);		
	}

	@Override
	protected void onResume() 
	{
		super.onResume();		
		if(screencontrol == null)
		{
			screencontrol = new ScreenControl(this);
		}
		isstartactivity=false;
		screencontrol.resume(false);
	}

	public void setScreenUpdateInterval(int screenUpdateInterval) {
		mScreenUpdateInterval = screenUpdateInterval;
		// The shared controller is reset only when the global interval actually changes.
		if(RefreshController.refreshInterval!=screenUpdateInterval){
			RefreshController.refreshInterval=screenUpdateInterval;
			RefreshController.reset(mScreenUpdateMode, null);
		}
	}

	public void setScreenUpdateMode(int screenUpdateMode) {
		mScreenUpdateMode = screenUpdateMode;
		// Mode 2 always resets the controller, even when the mode already matches.
		if(RefreshController.mode!=screenUpdateMode||RefreshController.mode==2){
			RefreshController.reset(mScreenUpdateMode, null);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		try{
			if(intent.getComponent().getClassName().contains("com.torberix")){
				isstartactivity=true;
			}else{
				isstartactivity=false;
			}
		}catch(Exception e){
			isstartactivity=false;
		}
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		try{
			if(intent.getComponent().getClassName().contains("com.torberix")){
				isstartactivity=true;
			}else{
				isstartactivity=false;
			}
		}catch(Exception e){
			isstartactivity=false;
		}
		super.startActivityForResult(intent, requestCode);
	}

	protected void unbindDrawables(View view) {
		ViewUtils.recycleViewTree(view, null);
	}
}
