/*
 * Preference screen for app-wide settings, stored in the private "aareaderconfig" preferences.
 * Tapping the "apppath" entry opens a root selection dialog. onRootSelected saves the picked
 * folder, marks styleLoaded and closes the screen. onActivityResult takes a "rootpath" extra in
 * the same way. A change listener, registered in onResume and removed in onPause, applies display,
 * orientation and component changes as keys change.
 */
package com.torberix.config;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Button;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BasePreferenceActivity;
import com.torberix.style.ConfigStyler;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.io.File;

public class AppConfigActivity extends BasePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener  {

	private TextView titleView = null;
	private RootSelectDialog rootDialog = null;
	private Preference appPathPref;

	/**
	 * DONT_KILL_APP keeps the process running while the component state changes.
	 */
	private void enableComponent(ComponentName componentName)
   {
         PackageManager pkgmgr = getApplicationContext().getPackageManager();
         pkgmgr.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
   } 

	private void disableComponent(ComponentName componentName)
   {
         PackageManager pkgmgr = getApplicationContext().getPackageManager();
         pkgmgr.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
   }

	private void initViews() {
		
		this.setContentView(R.layout.a3);

		ConfigStyler.applyConfigStyle(this, this.getWindow());

		Button closeButton = (Button) this.findViewById(R.id.ch);
		closeButton.setOnClickListener(new AppConfigCloseListener(this));
		

		this.titleView = (TextView) this.findViewById(R.id.a3);
		this.titleView.setText(AareadApp.getResourceText(R.string.a6));

		// The name and mode are set before addPreferencesFromResource so the inflated entries read
		// and write that preference file.
		getPreferenceManager().setSharedPreferencesName("aareaderconfig");  
		getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);  

		addPreferencesFromResource(R.xml.j);  
		this.applyPreferenceLayout(this.getPreferenceScreen());
        this.appPathPref = (Preference)findPreference("apppath");		
		// The summary shows the current AppSettings.aaReadPath.
		if (appPathPref != null) {
			appPathPref.setSummary(AppSettings.aaReadPath);
		}
	}

	private void showRootDialog() {
		RootSelectDialog rsd = this.getRootDialog();
		rsd.loadRootItems();
	}

	/**
	 * A null selection writes nothing. The folder is created if it is missing, the path is
	 * committed synchronously under "apppath", and styleLoaded is set so the screen then closes.
	 */
	final void onRootSelected() {
	    RootItem item = this.rootDialog.getSelectedItem();
		if (item == null) { return; }
		if (this.appPathPref != null) {
			String appPath = item.path;
			File pathFile = new File(appPath);
		    if (!pathFile.exists()) {
                 pathFile.mkdirs();
		    }
            SharedPreferences.Editor ed = this.appPathPref.getEditor();
			ed.putString("apppath", appPath).commit();
			appPathPref.setSummary(appPath);
			AareadApp flApp = (AareadApp)getApplicationContext();
			flApp.styleLoaded = true;
			this.finish();
		}
	}


	
	/**
	 * The dialog is built once and reused, so its style comes from isFullShown at first use, and
	 * later changes to that flag do not restyle it.
	 */
	private RootSelectDialog getRootDialog() { 
		if (this.rootDialog == null) {
			if (AppSettings.isFullShown) {
				this.rootDialog = new RootSelectDialog(this,R.style.h);
			} else {
				this.rootDialog = new RootSelectDialog(this,R.style.g);
			}
			// Touches outside the dialog do not cancel it; it closes only through its own
			// controls, and dismissal is handled by RootDialogDismissListener.
			this.rootDialog.setCanceledOnTouchOutside(false);
			this.rootDialog.setOnDismissListener(new RootDialogDismissListener(this));
		}
		return this.rootDialog;
	}

	/**
	 * Enables the RSplashActivity component and disables EinkActivity; scrollDown does the
	 * reverse, so one call leaves exactly one of the two enabled.
	 */
	public void scrollUp(){
		final ComponentName aliasName = new ComponentName(getBaseContext(), "com.torberix.RSplashActivity");
   		ComponentName eName = new ComponentName(getBaseContext(), "com.torberix.EinkActivity");
		enableComponent(aliasName);
		disableComponent(eName);
	}
	
	public void scrollDown(){
		final ComponentName aliasName = new ComponentName(getBaseContext(), "com.torberix.RSplashActivity");
   		ComponentName eName = new ComponentName(getBaseContext(), "com.torberix.EinkActivity");
		enableComponent(eName);
		disableComponent(aliasName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request code 0 with RESULT_OK is handled; a non-empty "rootpath" extra replaces the
		// stored "apppath".
		if (requestCode == 0 && android.app.Activity.RESULT_OK == resultCode)
		{
			Bundle d = data.getExtras();
			if (d != null)
			{
				String value = d.getString("rootpath");
				if (value != null && value.length() > 0)
				{
					
				    SharedPreferences.Editor ed = this.appPathPref.getEditor();  
				    ed.putString("apppath", value);  
				    ed.commit();
				    
					if (this.appPathPref != null){
					appPathPref.setSummary(value);}
				}
			}
		}
		
		// Whatever the result, the screen closes when styleLoaded has already been set.
		AareadApp flApp = (AareadApp)getApplicationContext();	
		if (flApp.styleLoaded) { this.finish(); }
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so the window is created with it.
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
		this.initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this); 
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,Preference preference) {
		String key = preference.getKey();  
		if (key.equals("apppath")) {

			showRootDialog();

		}
		// The default click handling still runs after the dialog is opened.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this); 
		AppSettings.applyActivityDisplay(this, ConfigStyler.lightEnabled);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences arg0, String key) {
		// Display flags reload all preferences and then reapply the activity display.
		if (key.equals("isfullshown") || key.equals("isdeepinstatus")) {
			AppSettings.loadAllPreferences(this);			
			AppSettings.applyActivityDisplay(this, ConfigStyler.lightEnabled);	
		}else if(key.equals("screendir")){
           
           AppSettings.loadScreenDir(arg0);         

           // screenDir 0 follows the sensor, 1 forces portrait and 2 forces landscape; any other
           // value leaves the orientation unchanged.
           if(AppSettings.screenDir==0){//auto
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	   		}
	   		else if(AppSettings.screenDir==1){//portrait
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	   		}
	   		else if(AppSettings.screenDir==2){//landscape
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	   		}
	    }else if (key.equals("isshowimg")) {
			AppSettings.isAutoUpdateFlag = true;
		}else if(key.equals("appicon")){

           AppSettings.loadAppIcon(arg0);       

           // appIcon 0 calls scrollUp and 1 calls scrollDown; other values change no component.
           if(AppSettings.appIcon==0){
          	 	scrollUp();
          	}else if(AppSettings.appIcon==1){
          	 	scrollDown();
          	}
		}
      
	}

}
