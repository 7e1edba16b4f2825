/*
 * Consumes the back key's release only when getBackUrl returns null, cancelling the browser
 * dialog. Otherwise it returns false, so default back handling proceeds; key presses going down
 * always pass through.
 */
package com.torberix.download.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** 网页对话框没有可后退的页面时，返回键关闭它 */
class BrowserKeyListener implements DialogInterface.OnKeyListener {
	final SearchDialog dialog;

	BrowserKeyListener(SearchDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
				&& dialog.browserDialog.getBackUrl() == null) {
			d.cancel();
			return true;
		}
		return false;
	}
}
