/*
 * Shows a preference screen of location-button toggles stored in the "aareaderconfig" shared
 * preferences, and keeps their on-screen order in step with order values held in AppSettings.
 * onCreate binds the preference manager to that file before inflating the XML, so every toggle
 * reads and writes there. Each onResume reloads the order values through
 * AppSettings.loadLocButtonSettings and assigns them to the matching preferences. Tapping the
 * "configsortloc" entry opens SortLocButtonActivity, and any new order stored in the meantime is
 * applied when this screen resumes.
 */
package com.torberix.config;

import android.content.Intent;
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

public class LocButtonConfigActivity extends BasePreferenceActivity{
	private TextView titleView = null;
	/**
	 * Reloads the location-button order fields from the preferences file and gives each one to its
	 * preference; a key missing from the inflated XML makes findPreference return null, and that
	 * entry is skipped instead of throwing.
	 */
	private void scrollUp()
	{
		// Mode 0 is MODE_PRIVATE, the same mode onCreate sets on the preference manager.
		AppSettings.loadLocButtonSettings(getSharedPreferences("aareaderconfig", 0));
		
		Preference prefer = null;
		
		prefer = findPreference("show_loc_button_dec");
		if(null != prefer)
			prefer.setOrder(AppSettings.locDecOrder);
		
		prefer = findPreference("show_loc_button_add");
		if(null != prefer)
			prefer.setOrder(AppSettings.locAddOrder);
		
		prefer = findPreference("show_loc_button_play");
		if(null != prefer)
			prefer.setOrder(AppSettings.locPlayOrder);
		
		prefer = findPreference("show_loc_button_search");
		if(null != prefer)
			prefer.setOrder(AppSettings.locSearchOrder);
		
		prefer = findPreference("show_loc_button_prev");
		if(null != prefer)
			prefer.setOrder(AppSettings.locPrevOrder);
		
		prefer = findPreference("show_loc_button_next");
		if(null != prefer)
			prefer.setOrder(AppSettings.locNextOrder);
		
		prefer = findPreference("show_loc_button_menu");
		if(null != prefer)
			prefer.setOrder(AppSettings.locMenuOrder);
		
		prefer = findPreference("show_loc_button_progress");
		if(null != prefer)
			prefer.setOrder(AppSettings.locProgressOrder);
		
		prefer = findPreference("show_loc_button_fav");
		if(null != prefer)
			prefer.setOrder(AppSettings.locFavOrder);
		
		prefer = findPreference("show_loc_button_share");
		if(null != prefer)
			prefer.setOrder(AppSettings.locShareOrder);
		
		prefer = findPreference("show_loc_button_bookfav");
		if(null != prefer)
			prefer.setOrder(AppSettings.locBookFavOrder);
		
		prefer = findPreference("show_loc_button_ret");
		if(null != prefer)
			prefer.setOrder(AppSettings.locRetOrder);
	}
	/**
	 * Opens SortLocButtonActivity with an empty extras bundle; nothing is passed in, so that
	 * screen must get what it needs from the shared settings.
	 */
	private void scrollDown()
	{
		Intent intent = new Intent();
        intent.setClass(this, SortLocButtonActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView, because a theme
		// applied afterwards does not reach views that are already inflated.
		AppSettings.applyTheme(LocButtonConfigActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a3);
        ConfigStyler.applyConfigStyle(LocButtonConfigActivity.this, getWindow());
        
        Button btnSave = (Button)findViewById(R.id.ch);
        btnSave.setOnClickListener(new LocButtonConfigCloseListener(this));
        
        titleView = (TextView)findViewById(R.id.a3);
        titleView.setText(AareadApp.getResourceText(R.string.ap));

        // Name and mode must be set before addPreferencesFromResource, otherwise the inflated
        // preferences bind to the default preferences file instead of "aareaderconfig".
        getPreferenceManager().setSharedPreferencesName("aareaderconfig");
        getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
        addPreferencesFromResource(R.xml.g);
        
        PreferenceScreen screen = getPreferenceScreen();
        applyPreferenceLayout(screen);
    }
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {	
		String key = preference.getKey();
        if (key != null)
        {
        	// Only this key opens the sort screen; every click, this one included, still goes on
        	// to the superclass.
        	if (key.equals("configsortloc")) { 
        		scrollDown();
            }
        }	
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppSettings.applyActivityDisplay(LocButtonConfigActivity.this, ConfigStyler.lightEnabled);
		// Runs on the first resume after onCreate as well, so the order is applied as soon as the
		// preference screen exists.
		scrollUp();
	}
}
