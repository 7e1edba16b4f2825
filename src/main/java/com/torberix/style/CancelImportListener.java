package com.torberix.style;

import android.content.DialogInterface;

/**
 * Drops the import and closes the naming dialog.
 */
class CancelImportListener implements DialogInterface.OnClickListener {
	final StyleExplorer explorer;

	CancelImportListener(StyleExplorer explorer) {
		this.explorer = explorer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
