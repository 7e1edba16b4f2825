package com.torberix;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the app's home page, the address the share text gives.
 */
class ViewButtonListener implements View.OnClickListener {
	final MsgActivity activity;

	ViewButtonListener(MsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mirror-host.example")));
	}
}
