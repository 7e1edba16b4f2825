/*
 * Shows and edits the night-reading settings, which are kept in the private "aareaderconfig"
 * preferences file, and previews the result on a demo page. onCreate builds the preference screen
 * and looks up the image-path and brightness entries. onResume and every preference change re-sync
 * the image-path entry with scrollUp and redraw the preview with refreshReadingView; the change
 * listener is registered only between onResume and onPause. Clicking the image-path entry opens
 * ImgExplorer with request code 0, and onActivityResult stores the file it returns under
 * "nightimagepath".
 */
package com.torberix.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torberix.AareadApp;
import com.torberix.BasePreferenceActivity;
import com.torberix.style.ConfigStyler;
import com.torberix.util.TextConverter;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.CommBookView;
import com.aareades.R;

/**
 * 夜晚色彩偏好页面.
 *
 */
public class ColorConfigNight extends BasePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Found lazily by the first refreshReadingView call, because the layout is only set in
	 * onCreate.
	 */
	private CommBookView bookView = null;
	private LinearLayout backgroundLayout = null;
	
	private Preference imagePathPref = null;
	private Preference nightLightPref = null;
		
	/**
	 * The image-path entry is enabled only while "isnightsdcardimage" is true; its summary shows
	 * the stored path, or the placeholder text when the path is empty or the flag is off.
	 */
	private void scrollUp(){
		
		boolean flag = this.getPreferenceScreen().getSharedPreferences().getBoolean("isnightsdcardimage", false);
		if( flag ){
			imagePathPref.setEnabled(true);
			String str = this.getPreferenceScreen().getSharedPreferences().getString("nightimagepath", "" );
			if( str == null || str.length()<=0){
				imagePathPref.setSummary(AareadApp.getResourceText(R.string.bn));
			}else{
				imagePathPref.setSummary(str);
			}
		}else{
			imagePathPref.setEnabled(false);
			imagePathPref.setSummary(AareadApp.getResourceText(R.string.bn));
		}
	}
	
	/**
	 * Changes only this window's brightness; a value of -1.0f hands control back to the system
	 * setting.
	 */
	private void setScreenBrightness(float value) {
        
		WindowManager.LayoutParams localLayoutParams = getWindow()
				.getAttributes();
		localLayoutParams.screenBrightness = value;
		getWindow().setAttributes(localLayoutParams);
	}
    
	/**
	 * The picker starts in the folder of the stored image, kept with its trailing slash:
	 * "/sdcard/pic/a.jpg" gives "/sdcard/pic/". With no stored path, or a slash only at index 0,
	 * it starts at AppSettings.sdcardRoot.
	 */
	private void scrollDown(){
		//选择文件
		Intent intent = new Intent();
		intent.setClass(this, ImgExplorer.class);
		Bundle bundle = new Bundle();
		
		String path = AppSettings.sdcardRoot;
		
		String str = this.getPreferenceScreen().getSharedPreferences().getString("nightimagepath", "" );
		if( str != null && str.length()!=0 ){
			int idx = str.lastIndexOf('/');
			if( idx>0 ){
				path = str.substring(0, idx+1);
			}
		}
		
		bundle.putString("filepath", path);
		intent.putExtras(bundle);
		// Request code 0 is the only code that onActivityResult accepts.
		this.startActivityForResult(intent, 0);
	}
	
	/**
	 * The preview reads the static values in AppSettings rather than the preferences file, so it
	 * shows whatever AppSettings currently holds.
	 */
	private void refreshReadingView(){
		
		// The night brightness entry is only editable when the system brightness is not in use.
		if( ! AppSettings.isSysLight ){
			nightLightPref.setEnabled(true);
			setScreenBrightness(AppSettings.brightnessValue);
		}else{
			nightLightPref.setEnabled(false);
			setScreenBrightness(-1.0f);
		}
		
		//背景色
		if( AppSettings.isBgCustom ){
			if( AppSettings.isBgImage ){
				// createFromPath gives null when the file cannot be decoded, so the bundled
				// drawable is used as a fallback.
				Drawable drawable = BitmapDrawable.createFromPath(AppSettings.bgImagePath);
				if( drawable != null ){
					backgroundLayout.setBackgroundDrawable(drawable);
				}else{
					Drawable dw = this.getResources().getDrawable(R.raw.e);
					backgroundLayout.setBackgroundDrawable(dw);
				}
			}else{					
				Drawable dw = this.getResources().getDrawable(R.raw.e);					
				backgroundLayout.setBackgroundDrawable(dw);
			}
		}else{			
			//纯色背景图
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
	        Bitmap bmp = null;
	        bmp = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_4444);
	        bmp.eraseColor(AppSettings.bgColorIndex);
	        Drawable dw = new BitmapDrawable(bmp);
	        backgroundLayout.setBackgroundDrawable(dw);
		}
	    
		//重画
		String msg = this.getResources().getString(R.string.u5);
		// Mode 1 converts the demo text to traditional characters and mode 2 to simplified; any
		// other mode leaves the resource text unchanged.
		switch(AppSettings.hzMode){
		case 0:
			break;
		case 1:
			msg = TextConverter.toTraditional(msg);
			break;
		case 2:
			msg = TextConverter.toSimplified(msg);
			break;
		}
		
		if( bookView == null ){
			bookView = (CommBookView)this.findViewById(R.id.dk);
		}else{
			bookView.openDemo(msg);
		}
		bookView.openDemo(msg);
	}
	
	
	/**
	 * Activity返回结果.
	 */
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		
		// Handles only a successful result for request code 0; an empty or missing
		// "nightimagepath" extra leaves the stored value unchanged.
		if(requestCode==0 && Activity.RESULT_OK == resultCode){
			//处理从文件夹选择的文件
			Bundle bundle = data.getExtras();
			if( bundle != null ){
				String path = bundle.getString("nightimagepath");
				if( path != null && path.length()>0 ){
					SharedPreferences.Editor editor = this.imagePathPref.getEditor();
					editor.putString("nightimagepath", path);
					editor.commit();
					// The summary is set directly here, and onResume, which runs after this, calls
					// scrollUp again.
					imagePathPref.setSummary(path);
				}
			}
		}  		
	}

	/**
	 *  创建 Activity
	 **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The theme is applied before super.onCreate so that it is in effect when the window and
		// content view are created.
		AppSettings.applyTheme(this);

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.af);
		ConfigStyler.applyConfigStyle(this, this.getWindow());
		
		Button closeBtn = (Button) this.findViewById(R.id.ch);
		closeBtn.setOnClickListener(new SettingsClickListener(this));
		
		
		//显示标题
		this.setTitle("夜晚读书设置");
		// 整个布局背景
		this.backgroundLayout = (LinearLayout) this.findViewById(R.id.dj);
		//初始化偏好配置.
		this.getPreferenceManager().setSharedPreferencesName(
				"aareaderconfig");

		this.getPreferenceManager().setSharedPreferencesMode(
				Context.MODE_PRIVATE);

		addPreferencesFromResource(R.xml.h);

		this.applyPreferenceLayout(getPreferenceScreen());
		
		// Both lookups depend on the XML just loaded; scrollUp and refreshReadingView use these
		// fields without null checks.
		imagePathPref = (Preference)findPreference("nightimagepath");
		nightLightPref = (Preference)findPreference("nightlight");
		
	}

	
	/**
	 * 暂停 Activity .
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters the listener that onResume registered, so no change callbacks arrive while
		// the activity is paused.
		this.getPreferenceScreen().getSharedPreferences()
		.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * preference树被点击后执行这个过程.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		
		String keyStr = preference.getKey();
		
		// Opens the picker and still passes the click on to the base class, so its default
		// handling also runs.
		if( keyStr != null && keyStr.equals("nightimagepath") ){
			scrollDown();
		}
		
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	@Override
	protected void onResume() {

		super.onResume();

		scrollUp();
		
		refreshReadingView();
		
		// The listener is registered after the first sync, so the initial refresh does not depend
		// on a change event.
		this.getPreferenceScreen().getSharedPreferences()
		.registerOnSharedPreferenceChangeListener(this);
		
		AppSettings.applyActivityDisplay(this,ConfigStyler.lightEnabled);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences arg0, String arg1) {
		
		//便于更新显示
		if( this.screenControl !=null){
			// Every change first refreshes the inherited screenControl, when there is one, and
			// then re-syncs the entry and the preview.
			this.screenControl.refresh(false);
		}
		
		scrollUp();
		
		refreshReadingView();
	}	
}
