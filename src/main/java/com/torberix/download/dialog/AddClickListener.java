/*
 * A tap passes the dialog's selectedItem, read at tap time, to applyInputs.
 */
package com.torberix.download.dialog;

import android.view.View;

/** 添加按钮：用输入的书名和作者添加找到的书 */
class AddClickListener implements View.OnClickListener {
	final SearchDialog dialog;

	AddClickListener(SearchDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.applyInputs(dialog.selectedItem);
	}
}
