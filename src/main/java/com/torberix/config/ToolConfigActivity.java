/*
 * A preference screen of management tools, loaded from R.xml.k and backed by the "aareaderconfig"
 * preferences. onPreferenceTreeClick maps each preference key to a helper that launches another
 * activity or the points dialog. The "payinfo" entry is removed from the "toolmanager" category
 * unless AppSettings.isShowWaps is set. Taps on unmatched keys only reach the superclass.
 */
package com.torberix.config;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.Button;
import android.widget.TextView;

import com.torberix.BakupActivity;
import com.torberix.BasePreferenceActivity;
import com.torberix.CleanActivity;
import com.torberix.ConfigUpdateActivity;
import com.torberix.RemoveActivity;
import com.torberix.ads.PointsDialogManager;
import com.torberix.download.ConfigSearchActivity;
import com.torberix.lbook.BookImportExplorer;
import com.torberix.rule.ConfigRuleActivity;
import com.torberix.style.ConfigStyler;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

public class ToolConfigActivity extends BasePreferenceActivity {

	private TextView titleView = null;

	/**
	 * Runs only when AppSettings.isAboveVersion4() is true; otherwise tapping "payinfo" does
	 * nothing here.
	 */
	private void openPayInfo() {
		if (AppSettings.isAboveVersion4()) {
			PointsDialogManager pointManager = new PointsDialogManager(this,
					true);
			pointManager.fetchPoints();
		}
	}

	/**
	 * Request code 5 is used only for the config update screen.
	 */
	private void openConfigUpdate() {
		Intent intent = new Intent();
		intent.setClass(ToolConfigActivity.this, ConfigUpdateActivity.class);
		Bundle bundle = new Bundle();
		// The attached Bundle is empty, so the started activity receives no extras.
		intent.putExtras(bundle);
		startActivityForResult(intent, 5);

	}

	/**
	 * Request code 6 is used only for the config search screen.
	 */
	private void openConfigSearch() {
		Intent intent = new Intent();
		intent.setClass(ToolConfigActivity.this, ConfigSearchActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivityForResult(intent, 6);
	}

	/**
	 * Started without a request code, so no result comes back from the rule screen.
	 */
	private void openRuleConfig() {
		Intent intent = new Intent();
		intent.setClass(ToolConfigActivity.this, ConfigRuleActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Clean, remove, backup and import all share request code 7, so a result cannot tell them
	 * apart by code alone.
	 */
	private void openCleanActivity() {
		Intent intent = new Intent();
		intent.setClass(ToolConfigActivity.this, CleanActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivityForResult(intent, 7);
	}

	private void openRemoveActivity() {
		Intent intent = new Intent();
		intent.setClass(ToolConfigActivity.this, RemoveActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivityForResult(intent, 7);
	}

	private void openBackupActivity() {
		Intent intent = new Intent();
		intent.setClass(ToolConfigActivity.this, BakupActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivityForResult(intent, 7);
	}
	private void openBookImport() {
		Intent intent = new Intent();
		intent.setClass(ToolConfigActivity.this, BookImportExplorer.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivityForResult(intent, 7);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a3);
		ConfigStyler.applyConfigStyle(this, getWindow());

		// 关闭
		Button close = (Button) findViewById(R.id.ch);
		close.setOnClickListener(new ToolConfigClickListener(this));

		// 标题
		titleView = (TextView) findViewById(R.id.a3);
		titleView.setText("管理工具");

		// The preference manager must be pointed at the shared file before
		// addPreferencesFromResource so the loaded entries read and write "aareaderconfig".
		getPreferenceManager().setSharedPreferencesName("aareaderconfig");
		getPreferenceManager().setSharedPreferencesMode(0);

		addPreferencesFromResource(R.xml.k);

		PreferenceScreen preferenceScreen = getPreferenceScreen();
		applyPreferenceLayout(preferenceScreen);

		// 设置
		if (!AppSettings.isShowWaps) {
			Preference pref = this.findPreference("payinfo");
			PreferenceCategory catalog = (PreferenceCategory) preferenceScreen
					.findPreference("toolmanager");
			catalog.removePreference(pref);
		}

		getListView().postInvalidate();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		String key = preference.getKey();
		// A preference without a key skips the mapping but still reaches the superclass.
		if (key != null) {
			if (key.equals("configupdate")) {
				openConfigUpdate();
			} else if (key.equals("configsearch")) {
				openConfigSearch();
			} else if (key.equals("checksite")) {
				openRuleConfig();
			} else if (key.equals("backbook")) {
				openBackupActivity();
			} else if (key.equals("loadbook")) {
				openBookImport();
			} else if (key.equals("spacefree")) {
				openCleanActivity();
			} else if (key.equals("payinfo")) {
				openPayInfo();
			}else if (key.equals("bookremove")) {
				openRemoveActivity();
			}
		}

		// Handled taps also pass through default handling, and the superclass's answer is
		// returned.
		return super.onPreferenceTreeClick(preferenceScreen, preference);

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Display settings are reapplied on each resume, using ConfigStyler.lightEnabled.
		AppSettings.applyActivityDisplay(this, ConfigStyler.lightEnabled);
		
	}
}
