/*
 * Search settings screen. Two radio groups write AppSettings.searchSession and chineseConvertMode
 * as soon as a button is checked, and a list shows the configured sites, each with an in-use flag.
 * loadSites picks the initial flags, and updateCount and setAllInUse keep the confirm button's
 * count label in step with them. The select-all checkbox and the close, back and item listeners
 * call back into this activity.
 */
package com.torberix.download;

import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BaseActivity;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.style.BookSelectStyler;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.util.ArrayList;

/**
 * Shows entry settings for the search activity.
 */
public class ConfigSearchActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	private SiteListAdapter siteAdapter;
	/**
	 * Shared with siteAdapter, so flag changes show after notifyDataSetChanged.
	 */
	ArrayList siteList;
	private ListView siteListView = null;
	boolean dirty = false;
	private Button confirmButton;
	private TextView selectAllText;

	/**
	 * Example: 3 of 10 sites in use gives the label text followed by (3).
	 */
	final void updateCount() {
		int count = 0;

		for (int i = 0; i < siteList.size(); i++) {
			SiteInfo site = (SiteInfo) siteList.get(i);
			if (site.isInuse()) {
				count++;
			}
		}
		showCount(count);
	}

	private void showCount(int count) {
		// A count of 0 shows the bare label; a negative count leaves the text unchanged.
		if (count == 0) {
			confirmButton.setText(AareadApp.getResourceText(R.string.jd));
		} else if (count > 0) {
			confirmButton.setText(AareadApp.getResourceText(R.string.jd) + "(" + count + ")");
		}
	}

	/**
	 * Sets every flag, then updates the label and count without recounting, since the result is
	 * known.
	 */
	void setAllInUse(boolean selected) {
		for (int i = 0; i < siteList.size(); i++) {
			SiteInfo site = (SiteInfo) siteList.get(i);
			site.setInuse(selected);
		}
		if (selected) {
			selectAllText.setText(AareadApp.getResourceText(R.string.kl));
			showCount(siteList.size());
		} else {
			selectAllText.setText(AareadApp.getResourceText(R.string.kk));
			showCount(0);
		}
		siteAdapter.notifyDataSetChanged();
		siteListView.postInvalidate();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c3);

		BookSelectStyler.applyBookSelectStyle(this, getWindow());
		confirmButton = (Button) findViewById(R.id.aa);
		confirmButton.setOnClickListener(new ConfigSearchCloseListener(this));
		Button back = (Button) findViewById(R.id.a8);
		back.setOnClickListener(new ConfigSearchBackListener(this));

		selectAllText = (TextView) findViewById(R.id.a5);

		TextView textView = (TextView) findViewById(R.id.a3);
		textView.setText(AareadApp.getResourceText(R.string.bj));
		CheckBox allInUse = (CheckBox) findViewById(R.id.a4);
		allInUse.setOnCheckedChangeListener(new ConfigSearchCheckedListener(this));

		RadioButton bgOne = (RadioButton) findViewById(R.id.e4);
		RadioButton bgTwo = (RadioButton) findViewById(R.id.e5);
		// searchSession 0 checks the first button and any other value checks the second. For
		// chineseConvertMode, 1 and 2 pick b2 and b3, and anything else picks b1.
		if (AppSettings.searchSession == 0)
			bgOne.setChecked(true);
		else
			bgTwo.setChecked(true);
		// Listeners are attached after the initial setChecked calls, so restoring the saved state
		// does not run onCheckedChanged.
		bgOne.setOnCheckedChangeListener(this);
		bgTwo.setOnCheckedChangeListener(this);

		RadioButton b1 = (RadioButton)findViewById(R.id.ja);
		RadioButton b2 = (RadioButton)findViewById(R.id.jb);
		RadioButton b3 = (RadioButton)findViewById(R.id.jc);
		if(AppSettings.chineseConvertMode == 1)
			b2.setChecked(true);
		else if((AppSettings.chineseConvertMode == 2))
		{
			b3.setChecked(true);
		}
		else
			b1.setChecked(true);
		b1.setOnCheckedChangeListener(this);
		b2.setOnCheckedChangeListener(this);
		b3.setOnCheckedChangeListener(this);

		// Must run before the adapter is built, because the adapter takes siteList.
		loadSites();

		siteAdapter = new SiteListAdapter(getLayoutInflater(), siteList);
		siteListView = (ListView) findViewById(R.id.a7);
		siteListView.setAdapter(siteAdapter);
		siteListView.setOnItemClickListener(new ConfigSearchItemClickListener(this));

		updateCount();
		siteListView.bringToFront();
	}

	private void loadSites() {
		siteList = Sitemanager.getConfigs();

		// Flags are only touched when the rule list is non-empty, and then each site starts in
		// use. While AppSettings.isLoadingPage is set, only sites whose address contains one of
		// the three listed domains stay in use, and the rest, including null addresses, skip the
		// next loop. Finally a site whose address equals a rule entry is switched off. Example:
		// rules [a] with sites a and b gives a off and b on.
		ArrayList googleList = new ArrayList();
		BookFileUtil.loadSiteRules(googleList);
		if(googleList.size() > 0) {
			for (int i = 0; i < siteList.size(); i++) {
				SiteInfo site = (SiteInfo) siteList.get(i);
				site.setInuse(true);
				String address = site.getAddress();
				if(AppSettings.isLoadingPage) {
					site.setInuse(false);
					if(address == null) {
						continue;
					}
					if(address.contains("qidian.com")) {
						site.setInuse(true);
					} else if(address.contains("zongheng.com")) {
						site.setInuse(true);
					}  else if(address.contains("qq.com")) {
						site.setInuse(true);
					} else {
						continue;
					}
				}
				for(int j = 0; j < googleList.size(); j ++) {
					// compareTo returning 0 means an exact, case-sensitive match.
					if(address != null && address.compareTo((String)googleList.get(j)) == 0) {
						site.setInuse(false);
						break;
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppSettings.applyActivityDisplay(this, BookSelectStyler.lightEnabled);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking also fires for the button losing the selection, so only the newly checked one
		// is acted on.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.e4:
				AppSettings.searchSession = 0;
				break;
			case R.id.e5:
				AppSettings.searchSession = 1;
				break;
			case R.id.ja:
				AppSettings.chineseConvertMode = 0;
				break;
			case R.id.jb:
				AppSettings.chineseConvertMode = 1;
				break;
			case R.id.jc:
				AppSettings.chineseConvertMode = 2;
				break;

			default:
				break;
			}
		}
	}

}
