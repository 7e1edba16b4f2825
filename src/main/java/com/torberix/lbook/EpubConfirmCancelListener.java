/*
 * Negative button of the EPUB prompt in TxtExplorer; cancelling just closes it and starts nothing
 * in the explorer.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

/**
 * Only cancels the EPUB confirm dialog.
 */
class EpubConfirmCancelListener implements DialogInterface.OnClickListener {

	EpubConfirmCancelListener(TxtExplorer explorer) {
		this.explorer = explorer;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

	final TxtExplorer explorer;
}
