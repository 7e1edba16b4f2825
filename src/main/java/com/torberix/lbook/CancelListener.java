/*
 * Dialog button handler that does nothing on click except cancel its dialog.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {

	CancelListener(TxtExplorer explorer) {
		this.explorer = explorer;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

	final TxtExplorer explorer;
}
