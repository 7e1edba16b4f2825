/*
 * Dialog button handler that cancels the dialog and, if finishOnBack is set, also finishes the
 * activity; which button was pressed makes no difference.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

class ExitOnClickListener implements DialogInterface.OnClickListener {
	final TxtBookActivity activity;

	final boolean finishOnBack;

	ExitOnClickListener(TxtBookActivity activity, boolean finishOnBack) {
		this.activity = activity;
		this.finishOnBack = finishOnBack;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		if (finishOnBack)
			activity.finish();
	}
}
