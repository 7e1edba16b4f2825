/*
 * Shows a preference screen for one background mode, chosen by the "bgmode" intent extra, bound to
 * a private SharedPreferences file named "bgconfig" plus the mode number. A CommBookView shows a
 * preview of demo text. onResume refreshes the image-path state, the summaries and the preview,
 * then registers a change listener that onPause removes. While the listener is registered, every
 * changed key re-applies the preview, and name edits are kept to at most two characters. Picking
 * "imagepath" opens ImgExplorer for a result, and the returned path is stored in the same file.
 */
package com.torberix.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torberix.AareadApp;
import com.torberix.BasePreferenceActivity;
import com.torberix.cache.CostLayout;
import com.torberix.style.ConfigStyler;
import com.torberix.util.TextConverter;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.CommBookView;
import com.aareades.R;

public class BgModeConfigActivity extends BasePreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private CommBookView bookView = null;
	private CostLayout costLayout = null;
	
	private Preference imagePathPref = null;
	private ListPreference imageIndexPref = null;
	private ListPreference scalePref = null;
	
	private EditTextPreference namePref = null;
	/**
	 * Mode number taken from the intent; an unparsable extra falls back to 1.
	 */
	private int mode = 1;
	/**
	 * The mode's resource name, set by updateTitleAndSummaries and used to refill a name the user
	 * empties.
	 */
	private String defaultName = "";
	private ColorPickerPreference colorBackPref = null;

		
	/**
	 * Runs when the "bgdefault" preference is clicked. It forces the name back to the mode's
	 * resource name before the screen closes.
	 */
	private void scrollUp() {
		AppSettings.saveBgItem(mode, this);
		Toast.makeText(this, AareadApp.getResourceText(R.string.bm),
				Toast.LENGTH_SHORT).show();
		this.updateTitleAndSummaries(true);
		finish();
	}

	/**
	 * Any mode outside 1 to 6 gets the mode 1 name. isDefault true overwrites a custom name; false
	 * only fills a name that was never set. getEntry returns null when the stored value matches no
	 * entry, and the resulting exception is caught so that summary keeps its old text; each
	 * summary has its own try.
	 */
	private void updateTitleAndSummaries(boolean isDefault) {
		String modeName = "";
		if (mode == 1) {
			modeName = getResources().getString(R.string.z);
		} else if (mode == 2) {
			modeName = getResources().getString(R.string.a0);
		} else if (mode == 3) {
			modeName = getResources().getString(R.string.a1);
		} else if (mode == 4) {
			modeName = getResources().getString(R.string.a2);
		} else if (mode == 5) {
			modeName = getResources().getString(R.string.a3);
		} else if (mode == 6) {
			modeName = getResources().getString(R.string.a4);
		}else{
		   modeName = getResources().getString(R.string.z);
		}
		defaultName = modeName;

		if (namePref.getText() == null) {
			namePref.setText(modeName);
		}

		if (isDefault) {
			namePref.setText(modeName);
		}

		namePref.setTitle(AareadApp.getResourceText(R.string.bc)
				+ namePref.getText());
		try {
			imageIndexPref
					.setSummary(AareadApp.getResourceText(R.string.bk)
							+ imageIndexPref.getEntry()
									.toString());
		} catch (Exception e) {

		}

		try {
			scalePref.setSummary(AareadApp.getResourceText(R.string.bl)
					+ scalePref.getEntry().toString());
		} catch (Exception e) {
		}
        

	}

	/**
	 * 判断是否启用了图片选择
	 */
	private void scrollDown() {
		
		
		// The path preference is enabled only when "issdcardimage" is true. An empty stored path,
		// or a disabled preference, shows the R.string.bn text.
		boolean isEnabledSdcard = getPreferenceScreen().getSharedPreferences().getBoolean(
				"issdcardimage", false);
		if (isEnabledSdcard) {
			imagePathPref.setEnabled(true);
			String protrait = "";
			protrait = getPreferenceScreen().getSharedPreferences().getString(
					"imagepath", "");
			if (protrait == null || protrait.length() <= 0) {
				imagePathPref.setSummary(AareadApp.getResourceText(R.string.bn));
			} else {
				imagePathPref.setSummary(protrait);
			}
		} else {
			imagePathPref.setEnabled(false);
			imagePathPref.setSummary(AareadApp.getResourceText(R.string.bn));
		}

		// Here one try guards both summaries, so a null entry for imageindex also leaves the scale
		// summary unchanged.
		try {
			imageIndexPref.setSummary(AareadApp.getResourceText(R.string.bk)
					+ imageIndexPref.getEntry().toString());

			scalePref.setSummary(AareadApp.getResourceText(R.string.bl)
					+ scalePref.getEntry().toString());

		} catch (Exception e) {
						
		}
		

	}

	/**
	 * Starts ImgExplorer with request code 0 and a "filepath" extra holding the folder of the
	 * stored image. For example, "/sdcard/pics/a.jpg" gives lastIndexOf('/') 12 and
	 * "/sdcard/pics/". An empty path, or one whose only '/' is at index 0 or that has none, starts
	 * from AppSettings.sdcardRoot.
	 */
	private void openImageExplorer() {
		Intent intent = new Intent();
		intent.setClass(BgModeConfigActivity.this, ImgExplorer.class);
		Bundle bundle = new Bundle();
		String oldPath = getPreferenceScreen().getSharedPreferences().getString(
				"imagepath", "");
		
		if(oldPath==null||oldPath.length()==0){
			oldPath=AppSettings.sdcardRoot;
		}else{
		  int pos=oldPath.lastIndexOf('/');
		  if(pos>0){
			  oldPath=oldPath.substring(0,pos+1);
		  }else{
			  oldPath=AppSettings.sdcardRoot;
		  }
		  
		}				
		bundle.putString("filepath", oldPath);
		intent.putExtras(bundle);
		this.startActivityForResult(intent, 0);
	}

		
	/**
	 * 刷新演示内容
	 */
	
	private void applyPreview(){	
		AppSettings.bgChanged=true;
		// AppSettings is reloaded first because the hzMode switch below reads it.
		AppSettings.loadPreferences(this, mode);		
        String demoText=this.getResources().getString(R.string.u5);
		// hzMode 1 converts the demo text to traditional characters and 2 to simplified; any other
		// value keeps the resource text.
		switch(AppSettings.hzMode){
          case 1://繁体
            demoText=TextConverter.toTraditional(demoText);
              break;
          case 2://简体
             demoText=TextConverter.toSimplified(demoText);
             break;
        }
		
		this.bookView.openDemo(demoText);		
		this.bookView.setCostLayout(costLayout);
		this.bookView.refreshPage(true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with RESULT_OK is handled; a cancelled pick, or a missing or empty
		// "imagepath", keeps the old path. Android calls this before onResume, while the listener
		// is unregistered, so onResume's refresh picks up the new path.
		if (requestCode == 0 && Activity.RESULT_OK == resultCode) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String path = bundle.getString("imagepath");
				if (path != null && path.length() > 0) {
					SharedPreferences.Editor editor = imagePathPref.getEditor();
					editor.putString("imagepath", path);
					editor.commit();
					imagePathPref.setSummary(path);
					// Index 1 is the same scale entry that onSharedPreferenceChanged picks for any
					// imageindex other than "4".
					scalePref.setValueIndex(1);
				}
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the inflated views use
		// it.
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.af);
		ConfigStyler.applyConfigStyle(this, this.getWindow());
		Button resetButton = (Button) findViewById(R.id.ch);
		resetButton.setOnClickListener(new ButtonClickListener(this));

		// toString accepts the extra whether it was put as a number or a string. A missing extra
		// throws here, outside the try, so callers must always pass "bgmode".
		String bgMode = this.getIntent().getExtras().get("bgmode").toString();
		try {
			mode = Integer.parseInt(bgMode);
		} catch (Exception e) {
			mode = 1;
		}

		bookView = (CommBookView) findViewById(R.id.dk);
		
		final TextView tmpText = (TextView) findViewById(R.id.a3);
		tmpText.setText(AareadApp.getResourceText(R.string.b2));

		AppSettings.getBgItem(mode, this);
		costLayout = (CostLayout) findViewById(R.id.dj);
		costLayout.setBackgroundDrawable(null);
		// setWillNotDraw(false) lets the layout's own onDraw run even without a background.
		costLayout.setWillNotDraw(false);
		

		// The name must be set before addPreferencesFromResource so every preference uses
		// "bgconfig" plus the mode, e.g. "bgconfig3".
		this.getPreferenceManager().setSharedPreferencesName(
				"bgconfig" + mode);
		this.getPreferenceManager().setSharedPreferencesMode(
				Context.MODE_PRIVATE);
		this.addPreferencesFromResource(R.xml.c);
		applyPreferenceLayout(this.getPreferenceScreen());

		imagePathPref = this.findPreference("imagepath");
		imageIndexPref = (ListPreference) this.findPreference("imageindex");
		scalePref = (ListPreference) this.findPreference("bgscalemode");

		namePref = (EditTextPreference) this.findPreference("bgmodename");
		colorBackPref = (ColorPickerPreference) findPreference("colorback");
		this.updateTitleAndSummaries(false);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bookView != null) {
			bookView.setVisibility(View.GONE);
			bookView.doRecycle();
			bookView = null;
		}
	}

	@Override
	protected void onPause() {
		// Paired with the registration in onResume, so writes made while the screen is not resumed
		// do not run the listener.
		super.onPause();
		this.getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {

		String key = preference.getKey();
		if (key != null) {
			if (key.equals("imagepath")) {
				this.openImageExplorer();
			} else if (key.equals("bgdefault")) {
				this.scrollUp();
			}

		}
		// The superclass call runs for every key, including the two handled above.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 判断是否启用了图片选择,并应用过程预览
		this.scrollDown();
		this.applyPreview();

		this.getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		AppSettings.applyActivityDisplay(this,ConfigStyler.lightEnabled);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences arg0, String key) {
		if (key == null) return; // the reset's clear() reports no key; its puts follow
		// An empty name is replaced by defaultName, and a longer one is cut, e.g. "ABCD" becomes
		// "AB". setText persists the value, which calls this listener again with the same key; the
		// new text then passes unchanged unless defaultName itself exceeds two characters.
		if (key.equals("bgmodename")) {
			String str = namePref.getText();
			if (str == null || str.length() == 0) {
				Toast.makeText(this,
						AareadApp.getResourceText(R.string.a7),
						Toast.LENGTH_SHORT).show();
				namePref.setText(defaultName);
			} else if (str.length() > 2) {
				Toast.makeText(this, AareadApp.getResourceText(R.string.a8),
						Toast.LENGTH_SHORT).show();
				str = str.substring(0, 2);
				namePref.setText(str);
			}
			namePref.setTitle(AareadApp.getResourceText(R.string.bc)
					+ namePref.getText());

		} else {
			// Image index "4" selects the first scale entry and any other value the second.
			// setValueIndex persists "bgscalemode", which calls this listener again and re-runs
			// the refresh below.
			if (key.equals("imageindex")) {
				if ("4".equals(this.imageIndexPref.getValue())) {
					this.scalePref.setValueIndex(0);
				} else {
					this.scalePref.setValueIndex(1);
				}

			}
					
			if(screenControl!=null){
	            screenControl.refresh(false);
	         }			
			this.scrollDown();
			//重新显示图像		
			this.applyPreview();	
		}
	}

	
	 
}
