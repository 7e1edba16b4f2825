/*
 * Ends a running book search: sets the activity's cancel flag, shuts down the shared HTTP client,
 * then reports status -1 with a resource string.
 */
package com.torberix.download;

import android.view.View;
import android.view.View.OnClickListener;

import com.torberix.AareadApp;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

class CancelSearchListener implements OnClickListener {

	final BookSearchActivity activity;
	CancelSearchListener(BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// SearchWorker checks this flag between sites, so each worker stops after its current
		// site.
		activity.searchCancelled = true;
		AppSettings.shutdownDefaultHttpClient();
		activity.notifyStatus(-1,
				AareadApp.getResourceText(R.string.s_));
	}

}
