/*
 * A tap calls startSearch on the owning search dialog; the clicked view is ignored.
 */
package com.torberix.download.dialog;

import android.view.View;

/** 读取按钮：按输入的地址读取书籍 */
class SearchClickListener implements View.OnClickListener {
	final SearchDialog dialog;

	SearchClickListener(SearchDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.startSearch();
	}
}
