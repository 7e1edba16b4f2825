/*
 * Shows the font and display settings screen: it binds a preference list to the "aareaderconfig"
 * shared preferences and renders a live sample page in a CommBookView under it. Clicking certain
 * keys opens the font picker or other configuration screens. Only the font picker's result is read
 * back here, and it is written into the "fontpath" preference. While the activity is resumed it
 * listens for preference changes, and every change reloads AppSettings and redraws the sample.
 * Resuming the activity does the same, so edits made in the sub-screens also show up in the
 * preview.
 */
package com.torberix.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BasePreferenceActivity;
import com.torberix.cache.CostLayout;
import com.torberix.style.ConfigStyler;
import com.torberix.util.TextConverter;
import com.torberix.vipimage.CommBookView;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

public class FontSettingActivity extends BasePreferenceActivity implements OnSharedPreferenceChangeListener
{
	private TextView titleView = null;
	/**
	 * Looked up lazily on the first refreshBookView, and released and nulled in onDestroy.
	 */
	private CommBookView bookView = null;
	private CostLayout costLayout = null;
	
	private Preference fontPathPref = null;
	private ListPreference titleScalePref = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme has to be applied before super.onCreate and setContentView so that the views
		// are inflated with it.
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.af);
		
        ConfigStyler.applyConfigStyle(this, this.getWindow());
		
		Button closeBtn = (Button)this.findViewById(R.id.ch);
		closeBtn.setOnClickListener(new FontSettingCloseListener(this));
		
		titleView = (TextView)this.findViewById(R.id.a3);
		titleView.setText(AareadApp.getResourceText(R.string.ak));
		
		costLayout = (CostLayout)this.findViewById(R.id.dj);
		costLayout.setBackgroundDrawable(null); // remove background
		// Without a background a ViewGroup normally skips its own drawing, so this keeps the
		// layout's onDraw running.
		costLayout.setWillNotDraw(false);
		
		// The file name and mode must be set before addPreferencesFromResource, or the inflated
		// preferences would read and write the default preferences file.
		getPreferenceManager().setSharedPreferencesName("aareaderconfig");
		getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
		addPreferencesFromResource(R.xml.e);
		applyPreferenceLayout(this.getPreferenceScreen());
		fontPathPref = (Preference)findPreference("fontpath");
		
		titleScalePref = (ListPreference)findPreference("titleScale");
		// getEntry() is null when the stored value matches no entry; the summary then falls back
		// to AppSettings.titleScale.
		try
		{
			titleScalePref.setSummary(AareadApp.getResourceText(R.string.al)+titleScalePref.getEntry().toString());
		}
		catch(Exception e)
		{
			titleScalePref.setSummary(AareadApp.getResourceText(R.string.al)+AppSettings.titleScale);
		}
	}
	
	/**
	 * An empty or missing "fontpath" shows the R.string.am text instead of a path.
	 */
	private void updateFontPathSummary()
	{
		String fontPath = fontPathPref.getSharedPreferences().getString("fontpath", "");
		if(fontPath != null && fontPath.length() > 0)
		{
			fontPathPref.setSummary(fontPath);
		}
		else
		{
			fontPathPref.setSummary(AareadApp.getResourceText(R.string.am));
		}
	}
	
	/**
	 * Request code 3 is ignored by onActivityResult. Any change made there reaches the preview
	 * through onResume, which reloads every preference.
	 */
	private void openReadConfig()
	{
		Intent intent = new Intent();
		intent.setClass(this, ReadConfigActivity.class); 
		Bundle bundle = new Bundle(); 
		intent.putExtras(bundle); 
		startActivityForResult(intent, 3);
	}
	
	private void openNetButtonConfig()
	{
		Intent intent = new Intent();
		intent.setClass(this, NetButtonConfigActivity.class); 
		Bundle bundle = new Bundle(); 
		intent.putExtras(bundle); 
		startActivityForResult(intent, 3);
	}
	
	private void openLocButtonConfig()
	{
		Intent intent = new Intent();
		intent.setClass(this, LocButtonConfigActivity.class); 
		Bundle bundle = new Bundle(); 
		intent.putExtras(bundle); 
		startActivityForResult(intent, 3);
	}
	
	/**
	 * Uses request code 2, which onActivityResult also ignores.
	 */
	private void openBgConfig()
	{
		Intent intent = new Intent();
		intent.setClass(this, BgConfigActivity.class); 
		Bundle bundle = new Bundle(); 
		intent.putExtras(bundle); 
		startActivityForResult(intent, 2);
	}
	
	/**
	 * Reloads every preference into AppSettings before drawing, so the sample reflects values just
	 * committed by this screen or by a sub-screen.
	 */
	private void refreshBookView()
	{
		AppSettings.loadAllPreferences(this);
		if(bookView == null)
		{
			bookView = (CommBookView)this.findViewById(R.id.dk);
		}
		bookView.setCostLayout(costLayout);
		
		String showText = this.getResources().getString(R.string.u5);
		// Any hzMode other than 1 or 2 leaves the sample text unchanged.
		switch(AppSettings.hzMode)
		{
		case 1:
			showText = TextConverter.toTraditional(showText);
			break;
		case 2:
			showText = TextConverter.toSimplified(showText);
			break;
		}
		bookView.openDemo(showText);
		bookView.refreshPage(true);
	}
	
	/**
	 * The picker starts in the folder of the currently chosen font, or in AppSettings.sdcardRoot
	 * when none is set.
	 */
	private void openFontExplorer()
	{
		// 打开字库搜索窗口
		Intent intent = new Intent();
		intent.setClass(this, FontExplorer.class); 
		Bundle bundle = new Bundle();
		String filePath = fontPathPref.getSharedPreferences().getString("fontpath", "");
		if(filePath == null || filePath.length() == 0)
			filePath = AppSettings.sdcardRoot;
		else
		{
			// 如果字库已经选择就按上一次的目录
			int pos = filePath.lastIndexOf((int)'/');
			// For example, "/sdcard/fonts/kai.ttf" has its last '/' at 13, so the start folder is
			// "/sdcard/fonts/". A path with no '/', or only a leading one at 0, falls back to
			// sdcardRoot.
			if(pos > 0)
				filePath = filePath.substring(0, pos+1);
			else
				filePath = AppSettings.sdcardRoot;
		}
		
		bundle.putString("filepath", filePath);
		intent.putExtras(bundle); 
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the font picker's request code 0 is handled. Cancelled picks, missing extras and
		// empty paths leave the setting as it was.
		if(requestCode == 0)
		{
			if(RESULT_OK == resultCode)
			{
				Bundle bundle = data.getExtras();
				if(bundle != null)
				{
					String newFontPath = bundle.getString("fontpath");
					if(newFontPath != null && newFontPath.length() > 0)
					{
						// 设置新路径
						SharedPreferences.Editor sp = fontPathPref.getEditor();
						sp.putString("fontpath", newFontPath);
						sp.commit();
						// 刷新路径summary
						fontPathPref.setSummary(newFontPath);
					}
				}
			}
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		updateFontPathSummary();
		refreshBookView();
		// Paired with the unregister in onPause, so change callbacks only arrive while the screen
		// is in the foreground.
		this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		AppSettings.applyActivityDisplay(this, ConfigStyler.lightEnabled);
	}
	
	@Override
	protected void onDestroy()
	{
		// The preview view is hidden and recycled so its resources are freed with the activity.
		super.onDestroy();
		if(bookView != null)
		{
			bookView.setVisibility(View.GONE);
			bookView.doRecycle();
			bookView = null;
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,	Preference preference)
	{
		// Keys without an entry here, including a null key, just get the default handling.
		String key = preference.getKey();
		if(key != null)
		{
			if(key.equals("fontpath"))
			{
				this.openFontExplorer();
			}
			else if(key.equals("configback"))
			{
				this.openBgConfig();
			}
			else if(key.equals("configread"))
			{
				this.openReadConfig();
			}
			else if(key.equals("confignetmenu"))
			{
				this.openNetButtonConfig();
			}
			else if(key.equals("configlocalmenu"))
			{
				this.openLocButtonConfig();
			}
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		if(key.equals("useSdcardFont")) // 修改了是否使用外部字库选项
		{
			this.updateFontPathSummary();
		}
		
		if(key.equals("lineDis")) // 修改了行间距
		{
		}
		
		if(key.equals("wordDis")) // 修改了字间距
		{	
		}
		
		if(key.equals("fontScale")) // 修改了字号
		{
		}
		
		if(key.equals("titleScale")) // 修改了章节字号
		{
			try
			{
				titleScalePref.setSummary(AareadApp.getResourceText(R.string.al)+titleScalePref.getEntry().toString());
			}
			catch(Exception e)
			{
				titleScalePref.setSummary(AareadApp.getResourceText(R.string.al)+AppSettings.titleScale);
			}
		}
		
		// Runs for every changed key, so any setting on this screen redraws the sample page.
		this.refreshBookView();
		
	}
}
