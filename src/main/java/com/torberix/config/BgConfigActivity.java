/*
 * Preference screen for six background modes, stored in "aareaderconfig". onResume titles the
 * entries "bgmode1" to "bgmode6" and fills the "bgmode" list with the same mode names from
 * AppSettings.getBgItem. Tapping one of those entries opens BgModeConfigActivity for that mode.
 * Returning from it runs onResume again, so any changed names are shown.
 */
package com.torberix.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Button;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BasePreferenceActivity;
import com.torberix.style.ConfigStyler;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

public class BgConfigActivity  extends BasePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private TextView titleView = null;
	private ListPreference modePref;
	
	
	private void setItems() {
		// Slot i-1 holds mode i, so mode 1 lands at index 0. Only the entry labels are replaced,
		// and the entry values come from the XML.
		CharSequence[] items = new CharSequence[6];
		for(int i = 1; i <= items.length; i++)   {
			items[i - 1] = AppSettings.getBgItem(i, this).modeName;
		}
		this.modePref.setEntries(items);
		// getEntry returns null when the stored value matches no entry; the resulting exception is
		// swallowed and the summary stays as it was.
		try{
			this.modePref.setSummary(AareadApp.getResourceText(R.string.ar)+this.modePref.getEntry().toString());
		}catch(Exception e){
		}
	}

	private void setItem(int index) {
		// Index 3, for example, looks up "bgmode3", whose title becomes that mode's name.
		Preference pref = findPreference("bgmode"+index);
		pref.setTitle(AppSettings.getBgItem(index, this).modeName);
	}
	
	private void openModeConfig(String mode) {
		Intent it = new Intent();
		it.setClass(this, BgModeConfigActivity.class);
		// The mode is passed as a string "1" to "6" under the "bgmode" extra, with request code 8.
		it.putExtra("bgmode", mode);
		this.startActivityForResult(it, 8);			
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.a3);

		ConfigStyler.applyConfigStyle(this, this.getWindow());

		Button backButton = (Button) this.findViewById(R.id.ch);
		backButton.setOnClickListener(new BgConfigClickListener(this));
		
		this.titleView = (TextView) this.findViewById(R.id.a3);
		this.titleView.setText(AareadApp.getResourceText(R.string.ag));

		getPreferenceManager().setSharedPreferencesName("aareaderconfig");  
		getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);  

		this.addPreferencesFromResource(R.xml.b);  
		this.applyPreferenceLayout(this.getPreferenceScreen());
		
		// modePref is read by setItems and by the change listener, both of which run after this
		// point.
		modePref = (ListPreference) findPreference("bgmode");

	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this); 
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,Preference preference) {
		String key = preference.getKey();  
		if (key != null) {
			if (key.equals("bgmode1")) {
				this.openModeConfig("1");

			} else if (key.equals("bgmode2")) {

				this.openModeConfig("2");

			} else if (key.equals("bgmode3")) {
				this.openModeConfig("3");

			} else if (key.equals("bgmode4")) {
				this.openModeConfig("4");

			} else if (key.equals("bgmode5")) {
				this.openModeConfig("5");

			} else if (key.equals("bgmode6")) {
				this.openModeConfig("6");

			} 
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppSettings.applyActivityDisplay(this, ConfigStyler.lightEnabled);
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this); 
		// The six titles are refreshed before the list entries, and both are refreshed on every
		// resume.
		for (int i = 1; i <= 6; i++) {
			this.setItem(i);
		}
		this.setItems();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {
		// Only the "bgmode" key updates the summary, using the same prefix and null handling as
		// setItems.
		if (key.equals("bgmode")) {  //load summary
			try{
				this.modePref.setSummary(AareadApp.getResourceText(R.string.ar)+this.modePref.getEntry().toString());
			}catch(Exception e){}
		}
	}

}
