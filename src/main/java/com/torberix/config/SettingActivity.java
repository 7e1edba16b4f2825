/*
 * Top-level settings screen backed by the aareaderconfig preferences file. Preference clicks are
 * routed by key to child activities or to the root-directory dialog. Changes to screendir and
 * isshowimg are applied live by a listener that is registered only between onResume and onPause.
 * Picking a root stores it as apppath, sets the application's styleLoaded flag and finishes.
 * onActivityResult also finishes whenever that flag is set, so returning from any child after a
 * root change closes this screen.
 */
package com.torberix.config;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Button;

import com.torberix.AareadApp;
import com.torberix.BakupActivity;
import com.torberix.BasePreferenceActivity;
import com.torberix.MsgActivity;
import com.torberix.style.ConfigStyler;
import com.torberix.style.StyleManageActivity;
import com.torberix.util.DeviceUtil;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.io.File;

public class SettingActivity extends BasePreferenceActivity 
implements SharedPreferences.OnSharedPreferenceChangeListener {
    private Preference apppathPreference;
    private RootSelectDialog rootDialog=null;
    ProgressDialog progressDialog = null;
    
    /**
     * Opens StyleManageActivity with request code 8.
     */
    private void scrollUp() {
	    Intent intent=new Intent();
		intent.setClass(this,StyleManageActivity.class);
		Bundle bundle=new Bundle();
		intent.putExtras(bundle);
		startActivityForResult(intent,8);
    }
    private void scrollDown(){
    	Intent intent=new Intent();
    	intent.setClass(this, FontSettingActivity.class);
    	Bundle bundle = new Bundle();
    	intent.putExtras(bundle);
    	startActivityForResult(intent, 1);
    }
    private void openAppConfig(){
    	Intent intent=new Intent();
    	intent.setClass(this, AppConfigActivity.class);
    	Bundle bundle = new Bundle();
    	intent.putExtras(bundle);
    	startActivityForResult(intent, 4);
    }
    /**
     * Shares request code 4 with openAppConfig; onActivityResult treats codes other than 0 the
     * same way.
     */
    private void openToolConfig(){
    	Intent intent=new Intent();
    	intent.setClass(this, ToolConfigActivity.class);
    	Bundle bundle = new Bundle();
    	intent.putExtras(bundle);
    	startActivityForResult(intent, 4);
    }
    private void openMsgSettings(){
    	Intent intent=new Intent();
    	intent.setClass(this, MsgActivity.class);
    	Bundle bundle = new Bundle();
    	intent.putExtras(bundle);
    	startActivityForResult(intent, 7);
    }
    private void openBackup(){
    	Intent intent=new Intent();
    	intent.setClass(this, BakupActivity.class);
    	Bundle bundle = new Bundle();
    	intent.putExtras(bundle);
    	startActivityForResult(intent, 7);
    }
	/**
	 * Built once and reused, with its style fixed by AppSettings.isFullShown at first use.
	 */
	private RootSelectDialog getRootDialog() {
		if(rootDialog==null)
		{
			if(AppSettings.isFullShown)
				rootDialog=new RootSelectDialog(this, R.style.h);
			else
				rootDialog=new RootSelectDialog(this, R.style.g);
			rootDialog.setCanceledOnTouchOutside(false);
			rootDialog.setOnDismissListener(new RootDialogDismissListener(this));
		}
		return rootDialog;
	}
	
	/**
	 * A null selection, such as after cancelSelection, leaves the settings untouched; a missing
	 * directory is created before its path is committed.
	 */
	final void applyRootPath() {
		RootItem selectedItem=rootDialog.getSelectedItem();
		if(selectedItem!=null)
		{
			if(apppathPreference!=null)
			{
				String fileName=selectedItem.path;
				File curFile=new File(fileName);
				if(!curFile.exists())
					curFile.mkdirs();
				apppathPreference.getEditor().putString("apppath",fileName).commit();
				apppathPreference.setSummary(fileName);
				((AareadApp)this.getApplicationContext()).styleLoaded=true;
				this.finish();
			}
		}
	}
	private void showRootDialog() {
		RootSelectDialog dialog=getRootDialog();
		dialog.loadRootItems();
	}
	/**
	 * Hands result code 888 back to the caller, reusing the launching intent or an empty one.
	 */
	private void exitApp() {
		Intent intent=getIntent();
		if(intent==null) intent=new Intent();
		setResult(888,intent);
		this.finish();
	}	
    protected void onActivityResult(int requestCode,int resultCode, Intent data) {
    	// Only request 0 with RESULT_OK reads a rootpath extra; a missing or empty string is
    	// ignored.
    	if(requestCode==0
    			&&Activity.RESULT_OK==resultCode)
    	{
        	Bundle bdl=data.getExtras();
        	if(bdl!=null)
        	{
        		String filePath=bdl.getString("rootpath");
				if(filePath!=null&&filePath.length()>0) {
	            	SharedPreferences.Editor
	            	editor=apppathPreference.getEditor();
	            	editor.putString("apppath", filePath);
	            	editor.commit();
	            	if(apppathPreference!=null) {
		            	apppathPreference.setSummary(filePath);
	            	}
				}
        	}
    	}
    	// Checked for every request code, so a root change made elsewhere closes this screen on
    	// return.
    	if(((AareadApp)this.getApplicationContext()).styleLoaded)
    		finish();
    }	
	@Override
	protected void onCreate(Bundle savedInstances) {
		// The theme is applied before super.onCreate so the views are created with it.
		AppSettings.applyTheme(this);
	    super.onCreate(savedInstances);
	    setContentView(R.layout.a3);
	    ConfigStyler.applyConfigStyle(this,getWindow());
	    Button btnParent=(Button)findViewById(R.id.ch);
	    btnParent.setOnClickListener(new SettingBackListener(this));
		// Font scales are written to the same file before the preferences are bound to it.
		AppSettings.saveFontScales(getSharedPreferences("aareaderconfig", MODE_PRIVATE));
		// The manager points at aareaderconfig before addPreferencesFromResource, so the XML
		// preferences read and write that file.
		getPreferenceManager().setSharedPreferencesName("aareaderconfig");
		getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
		addPreferencesFromResource(R.xml.a);
		PreferenceScreen
		screen=getPreferenceScreen();
		applyPreferenceLayout(screen);
		apppathPreference=findPreference("apppath");
		if(apppathPreference!=null)
			apppathPreference.setSummary(AppSettings.aaReadPath);
		// The elinkset entry is shown only on e-ink devices.
		if(!DeviceUtil.isEinkDevice) {
			Preference elinkPref=findPreference("elinkset");
			if(elinkPref!=null)
				screen.removePreference(elinkPref);
		}
		this.getListView().postInvalidate();
	}
	@Override
	protected void onPause() {
		// Paired with the registration in onResume, so no changes are handled while the screen is
		// paused.
		super.onPause();
        //取消监听读取
        getPreferenceScreen().getSharedPreferences().
        	unregisterOnSharedPreferenceChangeListener(this);
	}
	@Override
	public boolean onPreferenceTreeClick(
			PreferenceScreen preferenceScreen,Preference preference) {
		String prefKey=preference.getKey();
		if(prefKey!=null)
		{
			if(prefKey.equals("configfont"))
				scrollDown();
			else if(prefKey.equals("configtool")) {
				openToolConfig();
			}else if(prefKey.equals("configapp")) {
				openAppConfig();
			}else if(prefKey.equals("configmsg")) {
				openMsgSettings();
			}else if(prefKey.equals("stylepath")) {
				scrollUp();
			}else if(prefKey.equals("backbook")) {
				openBackup();
			}else if(prefKey.equals("doexit"))
				exitApp();
			else if(prefKey.equals("apppath"))
				showRootDialog();
		}
		// Always falls through to the default handling, including for keys that matched above.
		return super.onPreferenceTreeClick(preferenceScreen,preference);
	}
	@Override
	protected void onResume() {
		super.onResume();
        //监听读取
        getPreferenceScreen().getSharedPreferences().
        	registerOnSharedPreferenceChangeListener(this);
        AppSettings.applyActivityDisplay(this, ConfigStyler.lightEnabled);
	}
	/**
	 * Maps screendir 0, 1 and 2 to sensor, portrait and landscape; any other value leaves the
	 * orientation unchanged. isshowimg only raises AppSettings.isAutoUpdateFlag.
	 */
	public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
		if (key.equals("screendir")) {
			AppSettings.loadScreenDir(pref);
			if (AppSettings.screenDir == 0) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else if (AppSettings.screenDir == 1) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (AppSettings.screenDir == 2) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		if (key.equals("isshowimg")) {
			AppSettings.isAutoUpdateFlag=true;
		}
	}
}
