/*
 * A tap delegates entirely to toggleBrowser on the owning search dialog; the clicked view is
 * ignored.
 */
package com.torberix.download.dialog;

import android.view.View;

/** 浏览按钮：打开或关闭书站网页 */
class BrowseClickListener implements View.OnClickListener {
	final SearchDialog dialog;

	BrowseClickListener(SearchDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.toggleBrowser();
	}
}
