/*
 * Applies a spinner choice to SearchDialog: it stores the site's address and open URL, falling
 * back to the address when the open URL is empty. It looks up the page interface, enables Search,
 * clears the inputs and disables Add, since an earlier result belongs to the old site, and sets
 * the JavaScript box from the site's settings.
 */
package com.torberix.download.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.booksite.Sitemanager;

class SiteSelectListener implements AdapterView.OnItemSelectedListener {
	final SearchDialog owner;

	SiteSelectListener(SearchDialog searchDialog) {
		this.owner = searchDialog;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// pos indexes owner.sites, the same list that backs the spinner adapter.
		SiteInfo info = (SiteInfo) owner.sites.get(pos);
		owner.siteAddress = info.getAddress();
		owner.siteOpenUrl = info.getOpenurl();
		if (owner.siteOpenUrl == null || owner.siteOpenUrl.length() == 0) {
			owner.siteOpenUrl = owner.siteAddress;
		}
		owner.pageInterface = Sitemanager.findPageInterface(owner.siteAddress);
		owner.searchButton.setEnabled(true);
		// 站点改变后清理输入项
		owner.searchInput.setText("");
		owner.nameEdit.setText("");
		owner.authorEdit.setText("");
		owner.addButton.setEnabled(false);
		owner.needJsCheckBox.setChecked(info.isIsneedjavascript());
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

}
