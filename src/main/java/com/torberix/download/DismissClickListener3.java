/*
 * Click handler that dismisses the stored download dialog.
 */
package com.torberix.download;

import android.view.View;
import android.view.View.OnClickListener;

class DismissClickListener3 implements OnClickListener {

	final BookDownloadDialog dialog;
	DismissClickListener3(BookDownloadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
