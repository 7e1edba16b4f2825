/*
 * Registers a new account on the backup server. On code 1 it stores the returned session token and
 * user in AppSettings, saves the credentials and posts message 3 with the success text, the same
 * message id a successful login uses. Any other code or exception posts message 1 with the
 * register-failed text and leaves the session values unchanged.
 */
package com.torberix;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.net.URLEncoder;

import com.aareades.R;
import com.torberix.util.HttpHelper;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

class RegisterTask implements Runnable {
	final BakupActivity activity;
	final String username;
	final String password;

	RegisterTask(BakupActivity activity, String username, String password) {
		this.activity = activity;
		this.username = username;
		this.password = password;
	}

	@Override
	public void run() {
		try {
			String apiLoginUrl = "http://www.reader-site.example/test/admin/api/reg.php?n="
					+ URLEncoder.encode(this.username, "UTF-8") + "&p="
					+ URLEncoder.encode(this.password, "UTF-8");

			String response = HttpHelper.fetchText(apiLoginUrl);

			JsonObject jsonResponse = new JsonObject(response);
			
			int code = jsonResponse.optInt("code", 0);
			
			// Unlike login, the server's own message is not shown here; every failure gets the
			// fixed register-failed text.
			if (code != 1) {
				this.activity.postMessage(1, AareadApp.getResourceText(R.string.register_failed));
			} else {				
				AppSettings.sessionToken = jsonResponse.optString("auth", null);
				AppSettings.sessionUser = this.username;
				this.activity.saveCredentials(this.username, this.password);
				this.activity.postMessage(3, AareadApp.getResourceText(R.string.register_success));
			}
		} catch (Exception uploadError) {
			ThrowableExtension.printStackTrace(uploadError);

			this.activity.postMessage(1, AareadApp.getResourceText(R.string.register_failed));
		}
	}
}
