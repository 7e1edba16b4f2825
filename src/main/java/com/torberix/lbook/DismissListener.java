/*
 * Dialog button handler whose click only cancels the dialog; the explorer reference is stored but
 * not read here.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

	DismissListener(TxtExplorer explorer) {
		this.explorer = explorer;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

	final TxtExplorer explorer;
}
