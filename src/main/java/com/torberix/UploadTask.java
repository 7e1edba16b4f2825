/*
 * Uploads the file named by the activity's pendingName to the backup server for the given user and
 * token. Code 1 posts message 7 with the upload-success text. Any other code posts message 4 with
 * the server's message, and an exception posts 4 with the upload-failed text.
 */
package com.torberix;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.net.URLEncoder;

import com.aareades.R;
import com.torberix.util.HttpHelper;
import com.torberix.util.json.JsonObject;

class UploadTask implements Runnable {
	final BakupActivity activity;
	final String username;
	final String authToken;

	UploadTask(BakupActivity activity, String username, String authToken) {
		this.activity = activity;
		this.username = username;
		this.authToken = authToken;
	}

	@Override
	public void run() {
		try {
			String apiLoginUrl = "http://www.reader-site.example/test/admin/api/upload.php?n="
					+ URLEncoder.encode(this.username, "UTF-8") + "&auth=" + this.authToken;
			// pendingName is read when the task runs, not when it is built, so the value current
			// at run time is what gets uploaded.
			String response = HttpHelper.uploadFile(apiLoginUrl, this.activity.pendingName, null, null);
			
			JsonObject jsonResponse = new JsonObject(response);			
			// With 0 as the fallback, a response without a code counts as failure.
			int code = jsonResponse.optInt("code", 0);		
			
			if (code != 1) {				
				this.activity.postMessage(4, jsonResponse.optString("messaage", ""));
			} else {				
				this.activity.postMessage(7, AareadApp.getResourceText(R.string.upload_success));
			}
		} catch (Exception uploadError) {
			ThrowableExtension.printStackTrace(uploadError);

			this.activity.postMessage(4, AareadApp.getResourceText(R.string.upload_failed));
		}
	}
}
