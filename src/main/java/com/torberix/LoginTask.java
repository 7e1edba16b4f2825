/*
 * Logs a user in on the backup server and reports the result to the activity. Code 1 saves the
 * credentials and posts message 3. Any other code posts message 2 with the server's message, and
 * an exception posts 2 with the login-failed text.
 */
package com.torberix;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.net.URLEncoder;

import com.aareades.R;
import com.torberix.util.HttpHelper;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

class LoginTask implements Runnable {
	final BakupActivity activity;
	final String username;
	final String password;

	LoginTask(BakupActivity activity, String username, String password) {
		this.activity = activity;
		this.username = username;
		this.password = password;
	}

	@Override
	public void run() {
		try {
			String apiLoginUrl = "http://www.reader-site.example/test/admin/api/login.php?n="
					+ URLEncoder.encode(this.username, "UTF-8") + "&p=" + URLEncoder.encode(this.password, "UTF-8");
			String response = HttpHelper.fetchText(apiLoginUrl);

			JsonObject jsonResponse = new JsonObject(response);
			
			int code = jsonResponse.optInt("code", 0);
			
			// These are stored before the code is checked, so a failed login still replaces the
			// session token with the response's auth value, or null when it has none.
			AppSettings.sessionToken = jsonResponse.optString("auth", null);
			AppSettings.sessionUser = this.username;
			
			if (code != 1) {				
				this.activity.postMessage(2, jsonResponse.optString("messaage", ""));
			} else {				
				this.activity.saveCredentials(this.username, this.password);
				this.activity.postMessage(3, "");
			}
		} catch (Exception uploadError) {
			ThrowableExtension.printStackTrace(uploadError);

			this.activity.postMessage(2, AareadApp.getResourceText(R.string.login_failed));
		}
	}
}
