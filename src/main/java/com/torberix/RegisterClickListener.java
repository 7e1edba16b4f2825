/*
 * Validates the register form and starts registration in BakupActivity.
 */
package com.torberix;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.aareades.R;

/**
 * Same checks as the login: both fields need at least 4 characters after trimming.
 */
class RegisterClickListener implements DialogInterface.OnClickListener {
	final BakupActivity activity;

	RegisterClickListener(BakupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String username = this.activity.registerUsernameInput.getText().toString();
		// Example: "  ab  " trims to length 2 and is rejected; the message also goes out as msgid
		// 1, whose handler reopens the register dialog.
		if (username.trim().length() < 4) {
			Toast.makeText(this.activity, AareadApp.getResourceText(R.string.k0), 0).show();
			this.activity.postMessage(1, AareadApp.getResourceText(R.string.k0));
			return;
		}
		String password = this.activity.registerPasswordInput.getText().toString();
		if (password.trim().length() < 4) {
			Toast.makeText(this.activity, AareadApp.getResourceText(R.string.ka), 0).show();
			this.activity.postMessage(1, AareadApp.getResourceText(R.string.ka));
		} else {
			// Stored on the activity so MessageHandler can dismiss it on the reply; the untrimmed
			// username and password are passed on.
			this.activity.progressDialog = ProgressDialog.show(this.activity, AareadApp.getResourceText(R.string.kc), AareadApp.getResourceText(R.string.kd), true);
			this.activity.progressDialog.setCancelable(true);
			this.activity.startSecondaryTask(username, password);
		}
	}
}
