/*
 * Closes the overwrite prompt and starts nothing else; the stored search dialog is not touched.
 */
package com.torberix.download.dialog;

import android.content.DialogInterface;

/** 不覆盖 */
class OverwriteNeutralListener implements DialogInterface.OnClickListener {
	final SearchDialog dialog;

	OverwriteNeutralListener(SearchDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		d.dismiss();
		
	}
}
