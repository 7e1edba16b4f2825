/*
 * Shows a preference screen of network-button toggles kept in the "aareaderconfig" shared
 * preferences and orders them by values from AppSettings. onCreate points the preference manager
 * at that file before inflating the XML, so the toggles persist there. On every onResume,
 * AppSettings.loadNetButtonSettings rereads the order values and each one is set on its
 * preference. A tap on "configsort" starts SortNetButtonActivity, and the order is reapplied when
 * the user comes back.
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

public class NetButtonConfigActivity extends BasePreferenceActivity{
	private TextView titleView = null;
	/**
	 * Copies each network-button order value onto the preference with the matching key; keys the
	 * XML does not contain come back as null and are left alone.
	 */
	private void scrollUp()
	{
		// Mode 0 equals MODE_PRIVATE, matching what onCreate sets.
		AppSettings.loadNetButtonSettings(getSharedPreferences("aareaderconfig", 0));
		
		Preference prefer = null;
		
		prefer = findPreference("show_net_button_dec");
		if(null != prefer)
			prefer.setOrder(AppSettings.netDecOrder);
		
		prefer = findPreference("show_net_button_add");
		if(null != prefer)
			prefer.setOrder(AppSettings.netAddOrder);
		
		prefer = findPreference("show_net_button_share");
		if(null != prefer)
			prefer.setOrder(AppSettings.netShareOrder);
		
		prefer = findPreference("show_net_button_prev");
		if(null != prefer)
			prefer.setOrder(AppSettings.netPrevOrder);
		
		prefer = findPreference("show_net_button_next");
		if(null != prefer)
			prefer.setOrder(AppSettings.netNextOrder);
		
		prefer = findPreference("show_net_button_play");
		if(null != prefer)
			prefer.setOrder(AppSettings.netPlayOrder);
		
		prefer = findPreference("show_net_button_fav");
		if(null != prefer)
			prefer.setOrder(AppSettings.netFavOrder);
		
		prefer = findPreference("show_net_button_progress");
		if(null != prefer)
			prefer.setOrder(AppSettings.netProgressOrder);
		
		prefer = findPreference("show_net_button_books");
		if(null != prefer)
			prefer.setOrder(AppSettings.netBooksOrder);
		
		prefer = findPreference("show_net_button_menu");
		if(null != prefer)
			prefer.setOrder(AppSettings.netMenuOrder);
		
	}
	/**
	 * Starts SortNetButtonActivity with an empty extras bundle, so no data travels with the
	 * intent.
	 */
	private void scrollDown()
	{
		Intent intent = new Intent();
        intent.setClass(this, SortNetButtonActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied ahead of super.onCreate so the theme is in place before any view is inflated.
		AppSettings.applyTheme(NetButtonConfigActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a3);
        ConfigStyler.applyConfigStyle(NetButtonConfigActivity.this, getWindow());
        
        Button btnSave = (Button)findViewById(R.id.ch);
        btnSave.setOnClickListener(new NetButtonConfigCloseListener(this));
        
        titleView = (TextView)findViewById(R.id.a3);
        titleView.setText(AareadApp.getResourceText(R.string.ap));

        // Set before addPreferencesFromResource, otherwise the inflated toggles would persist to
        // the default preferences file.
        getPreferenceManager().setSharedPreferencesName("aareaderconfig");
        getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
        addPreferencesFromResource(R.xml.f);
        
        PreferenceScreen screen = getPreferenceScreen();
        applyPreferenceLayout(screen);
    }
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {	
		String key = preference.getKey();
        if (key != null)
        {
        	// Any other key goes straight to the superclass; this one opens the sort screen first.
        	if (key.equals("configsort")) { 
        		scrollDown();
            }
        }	
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppSettings.applyActivityDisplay(NetButtonConfigActivity.this, ConfigStyler.lightEnabled);
		// Order is reapplied on each resume, including the first one after onCreate.
		scrollUp();
	}
}
