/*
 * List-screen base that records whether the activity is leaving by finishing or by opening a
 * screen whose class name contains com.torberix, and passes that flag to a ScreenControl on every
 * pause. The flag is set by finish and by both start overrides, read in onPause, and cleared in
 * onResume. onResume also creates the ScreenControl the first time it runs. Subclasses get a sort
 * dialog and shared lastFill fields.
 */
package com.torberix;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;

import com.torberix.widget.ScreenControl;
import com.aareades.R;

import java.io.File;

public abstract class BaseListActivity extends ListActivity {
    public ScreenControl screencontrol=null;
    private boolean isstartactivity=false;

	protected abstract void doLastFill();
    @Override
	public void finish() {
		isstartactivity=true;
		super.finish();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets later getIntent calls see the newest launch data
		// instead of the first one.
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
		// The ScreenControl is built lazily here, so the null check in onPause only matters until
		// the first resume.
		if(screencontrol==null) screencontrol=new ScreenControl(this);
		isstartactivity=false;
		screencontrol.resume(false);
	}
	final String[] sortOptions= {"名称", "大小", "时间"};
	final boolean[] columnVisible = {true, false, false, true, false};
	/**
	 * selectedIndex picks which of the three sortOptions rows starts checked.
	 */
	public void showSortDialog(){
		new AlertDialog.Builder(this)
		.setTitle("请选择排序方式")
		.setIcon(R.drawable.c6)
		.setSingleChoiceItems(sortOptions, selectedIndex, new SortItemClickListener(this))
		.setNegativeButton(AareadApp.getResourceText(R.string.jb), new SortCancelListener(this)).create().show();
	}
	@Override
	public void startActivity(Intent intent) {
		try {
			// An intent with no component throws here, and the catch treats it like a target
			// outside com.torberix.
			final String p=intent.getComponent().getClassName();
			if(p.contains("com.torberix")){
				isstartactivity=true;
			}else{
				isstartactivity=false;
			}
		} catch (Exception e) {
			isstartactivity=false;
		}
		super.startActivity(intent);
	}
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		try {
			final String p=intent.getComponent().getClassName();
			if(p.contains("com.torberix")){
				isstartactivity=true;
			}else{
				isstartactivity=false;
			}
		} catch (Exception e) {
			isstartactivity=false;
		}
		super.startActivityForResult(intent, requestCode);
	}
	protected File lastFill;
	protected String lastFillName;
	protected int selectedIndex=0;
}
