/*
 * Shows the reading-settings preference screen, bound to the private "aareaderconfig" preferences
 * file, with a close listener attached and the title text set. The "ishardware" entry is offered
 * only above API level 15. Preference changes and clicks are handled by the superclass; the
 * overrides add no handling of their own.
 */
package com.torberix.config;

import android.content.SharedPreferences;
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

public class ReadConfigActivity extends BasePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private TextView titleView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must precede super.onCreate so the window and inflated views pick it up.
		AppSettings.applyTheme(ReadConfigActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a3);
        ConfigStyler.applyConfigStyle(ReadConfigActivity.this, getWindow());
        
        Button btnSave = (Button)findViewById(R.id.ch);
        btnSave.setOnClickListener(new ReadConfigCloseListener(this));
        
        titleView = (TextView)findViewById(R.id.a3);
        titleView.setText(AareadApp.getResourceText(R.string.ak));

        // Name and mode are fixed before inflating the XML so every entry persists to
        // "aareaderconfig".
        getPreferenceManager().setSharedPreferencesName("aareaderconfig");
        getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
        addPreferencesFromResource(R.xml.i);
        
        PreferenceScreen screen = getPreferenceScreen();
        applyPreferenceLayout(screen);
        
        // On API level 15 or lower the "ishardware" entry is taken off the screen, so it can't be
        // changed there.
        if(AppSettings.sdkVersion <= 15) {
        	Preference prefer = findPreference("ishardware");
        	screen.removePreference(prefer);        	
        }
        else
		{
        	// hardware rendering is on by default above API 15
        	screen.setDefaultValue(true);        	
		}
    }
	
	/**
	 * Left empty, so a change to any preference triggers nothing extra in this class.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		preference.getKey();
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Display settings are reapplied on every resume, not only on creation.
		AppSettings.applyActivityDisplay(ReadConfigActivity.this, ConfigStyler.lightEnabled);
	}
}
