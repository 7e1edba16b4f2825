/*
 * Click handler that closes its dialog, clears ischeckdownload, then skips to the stored position.
 */
package com.torberix.vipimage;

import android.app.AlertDialog;
import android.view.View;

class SkipPageDialogListener implements android.view.View.OnClickListener {
    final VipImageActivity activity;
    final AlertDialog dialog;
    final int position;
    
	SkipPageDialogListener(VipImageActivity activity, AlertDialog dialog, int position) {
		this.activity = activity;
		this.dialog = dialog;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		dialog.cancel();
		// The flag is cleared before skipPage runs, so that call already sees ischeckdownload as
		// false.
		activity.ischeckdownload = false;
		activity.skipPage(position);

	}
}
