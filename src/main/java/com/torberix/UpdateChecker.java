/*
 * Checks for app updates, then downloads and installs them. checkForUpdate starts a background
 * fetch of a JSON description from up to four mirrors, and the result returns through the handler
 * as status 300. onFetchDone then compares the description's releasecode with the installed
 * version and may offer the update. Accepting starts a download thread that tries two URLs from
 * the description, checks the APK's signatures against the installed app and reports progress (0),
 * finish (8) or failure (99) through the same handler, which installs on 8. remoteConfig is the
 * shared state: the fetch thread writes it, and the dialog and the download read it.
 */
package com.torberix;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.aareades.R;
import com.torberix.download.BookFileUtil;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateChecker {
	private Activity activity;
	/**
	 * Created once in the constructor and reused for every download; the handler and the click
	 * listeners read it directly.
	 */
	ProgressDialog progressDialog = null;
	/**
	 * Keeps checkForUpdate from starting another fetch once one is under way; the fetch thread
	 * sets it and onFetchDone clears it.
	 */
	private boolean fetchStarted = false;
	/**
	 * Parsed description, or null when no mirror answered. A download started while it is null
	 * throws inside downloadUpdate and ends in the failure statuses.
	 */
	private JsonObject remoteConfig;
	private AlertDialog alertDialog;
	/**
	 * Bound to the looper of the thread that constructs the checker, so messages posted by the
	 * worker threads are handled on that thread.
	 */
	final Handler handler = new UpdateHandler(this);
	
	public UpdateChecker(Activity activity) {
		this.activity = activity;
		this.progressDialog = new ProgressDialog(activity);
	}

	/**
	 * Returns null both when there is no content and when fetching or parsing throws, so callers
	 * read null as "try the next source".
	 */
	private JsonObject fetchJson(String url) {
		try {
			String content = BookFileUtil.fetchUrlContent(url);
			if (content != null)
				return new JsonObject(content);
		} catch (Exception err) {
			ThrowableExtension.printStackTrace(err);
		}

		return null;
	}
	
	// Status codes: 0 progress text, 8 download finished, 99 download failed, 300 description fetched
	private void postStatus(int statusCode, String statusMessage) {
		// The code goes under msgid and the text under msg, the keys UpdateHandler reads;
		// exceptions are dropped so reporting never ends a worker thread.
		try {
			if (handler != null) {
				Message authtoken_msg = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putString("msg", statusMessage);
				data.putInt("msgid", statusCode);
				authtoken_msg.setData(data);
				handler.sendMessage(authtoken_msg);
			}
		} catch (Exception err) {
		
		}
	}
	
	/**
	 * Shows the spinner dialog on the calling thread; the download itself then runs on a new
	 * DownloadThread in the given mode.
	 */
	void startDownload(boolean releaseMode) {
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.progressDialog.setIndeterminate(false);
		
		// This cancel button only hides the dialog; the thread keeps downloading.
		this.progressDialog.setButton(AareadApp.getResourceText(R.string.cancel), new DismissClickListener(this));

		this.progressDialog.show();

		DownloadThread dwnld = new DownloadThread(this, releaseMode);

		dwnld.start();
	}
	
	/**
	 * In release mode the text is the description's releasedesc, otherwise the releaseDesc
	 * argument. Nothing is shown when no description was fetched.
	 */
	private void showUpdateDialog(String releaseDesc, boolean releaseMode) {
		if (this.remoteConfig != null) {
			String relDesc = this.remoteConfig.optString("releasedesc");
			
			String message = releaseMode ? relDesc : releaseDesc;
			
			// Confirm closes the dialog and starts the download in the same mode; cancel only
			// closes it.
			this.alertDialog = new AlertDialog.Builder(this.activity).setTitle(AareadApp.getResourceText(R.string.update_title)).setMessage(message)
					.setPositiveButton(AareadApp.getResourceText(R.string.confirm),
							new RetryClickListener(this, releaseMode)).setNegativeButton(AareadApp.getResourceText(R.string.cancel),
									new CancelClickListener(this)).show();

		}
	}

	public void checkForUpdate() {
		
			// Three gates, in order: at least ten minutes since the last recorded check, no fetch
			// already started, and checkNetworkAndProxy returning true. Because of
			// short-circuiting, the network check runs only when the first two pass.
			if (isCheckDue() && !fetchStarted && BookFileUtil.checkNetworkAndProxy(activity.getApplicationContext())) {
				DescFetchThread updthr = new DescFetchThread(this);
				updthr.start();
			}
		
	}

	final void fetchDescription() {
		this.remoteConfig = null;
		// Reset at the start so a leftover description never survives a new fetch.
		this.fetchStarted = true;
		try {
			// Try each mirror in turn until one returns a description
			Thread.sleep(1000);
			this.remoteConfig = this.fetchJson("http://www.reader-site.example/files/desc.txt");
			
			if (this.remoteConfig == null) {
				Thread.sleep(1000);
				this.remoteConfig = this.fetchJson("http://reader-site.example/files/desc.txt");
			}
			
			if (this.remoteConfig == null) {
				Thread.sleep(1000);
				this.remoteConfig = this.fetchJson("http://www.mirror-site.example/files/desc.txt");
			}
			
			if (this.remoteConfig == null) {
				Thread.sleep(1000);
				this.remoteConfig = this.fetchJson("http://mirror-site.example/files/desc.txt");
			}
			
			// Status 300 is sent whether or not a mirror answered; onFetchDone tells the two cases
			// apart by remoteConfig.
			this.postStatus(300, "");
		} catch (Exception fetchErr) {
			// Reached through an interrupted sleep. Status 300 is still posted so that onFetchDone
			// clears fetchStarted.
			this.remoteConfig = null;
			this.postStatus(300, "");
		}
	}

	final void downloadUpdate(boolean releaseMode) {
		try {
			String downloadUrl = "";
			String downloadUrl2 = "";
			
			// Key choice, for example: isGgmPackage in release mode reads releaseggmurl and
			// releaseggmurl1, and a non-GGM test build reads testurl and testurl1.
			if (AppSettings.isGgmPackage) {
				if (releaseMode) {
					downloadUrl = this.remoteConfig.optString("releaseggmurl");
					downloadUrl2 = this.remoteConfig.optString("releaseggmurl1");
				} else {
					downloadUrl = this.remoteConfig.optString("testggmurl");
					downloadUrl2 = this.remoteConfig.optString("testggmurl1");
				}
			} else {
				if (releaseMode) {
					downloadUrl = this.remoteConfig.optString("releaseurl");
					downloadUrl2 = this.remoteConfig.optString("releaseurl1");
				} else {
					downloadUrl = this.remoteConfig.optString("testurl");
					downloadUrl2 = this.remoteConfig.optString("testurl1");
				}
			}
			
			boolean downloaded = false;
			
			try {
				// A download counts only if the file arrived and its signatures match the
				// installed app; an exception here falls through to the second URL.
				downloaded = BookFileUtil.downloadApk(this.handler, 0, downloadUrl) && this.hasMatchingSignature();
			} catch (Exception downloadInner) {
				downloaded = false;
			}
			
			if (downloaded) {
				this.postStatus(8, AareadApp.getResourceText(R.string.update_downloaded));
			} else {
				// The fallback has no catch of its own, so an exception here goes to the outer
				// catch, which reports failure the same way.
				if (BookFileUtil.downloadApk(this.handler, 0, downloadUrl2) && this.hasMatchingSignature()) {				
					this.postStatus(8, AareadApp.getResourceText(R.string.update_downloaded));
				} else {
					// The failure text is shown as status 0 and stays two seconds before status 99
					// starts the delayed dismissal.
					this.postStatus(0, AareadApp.getResourceText(R.string.update_download_failed));
					
					Thread.sleep(2000);
					
					this.postStatus(99, AareadApp.getResourceText(R.string.update_download_failed));
				}
			}
		} catch (Exception downloadErr) {
			this.postStatus(0, AareadApp.getResourceText(R.string.update_download_failed));
			
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				ThrowableExtension.printStackTrace(e);
			}
			
			this.postStatus(99, AareadApp.getResourceText(R.string.update_download_failed));
		}
	}

	/**
	 * Compares the signer set of the downloaded file at aaReadPath/torberix.apk with that of the
	 * installed package. A missing or empty set on either side gives false.
	 */
	private boolean hasMatchingSignature() {
		try {
			PackageManager pm = this.activity.getPackageManager();
			File apk = new File(AppSettings.aaReadPath + "/torberix.apk");
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(this.activity.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed == null || installed.signatures == null || installed.signatures.length == 0)
				return false;
			// Sets ignore order and duplicates, so the result is true only when both sides have
			// exactly the same signatures.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception err) {
			ThrowableExtension.printStackTrace(err);
			return false;
		}
	}

	private boolean isCheckDue() {
		SharedPreferences preferences = this.activity.getSharedPreferences("aareaderconfig", 0);
		// With no saved time the fallback 0 makes the difference huge, so the first check is
		// always due.
		long checktime = preferences.getLong("checktime", 0);
		long diffMinute = (System.currentTimeMillis() - checktime);
		
		// diffMinute holds milliseconds; 1000 * 60 * 10 is 600000 ms, which is ten minutes.
		return diffMinute >= 1000 * 60 * 10;
	}

	/**
	 * Called only from onFetchDone after a description was read, so a failed fetch keeps the old
	 * time and the next check is due at once.
	 */
	private void saveCheckTime() {
		SharedPreferences preferences = this.activity.getSharedPreferences("aareaderconfig", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("checktime", System.currentTimeMillis());
		editor.commit();
	}
	
	/**
	 * Offers the update when the description names a newer release than the installed one. A
	 * description that was read counts as a check, so the next one waits ten minutes.
	 */
	final void onFetchDone() {
		// Cleared before the null check so that a failed fetch also allows the next check.
		this.fetchStarted = false;
		if (this.remoteConfig == null)
			return;
		this.saveCheckTime();
		try {
			int code = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionCode;
			// A description without releasecode reads as 0 and never triggers an offer.
			if (this.remoteConfig.optInt("releasecode", 0) > code)
				this.showUpdateDialog("", true);
		} catch (Exception err) {
			ThrowableExtension.printStackTrace(err);
		}
	}
	
	final void installApk() {
		// Hands the downloaded file to the system package installer as a new task, then finishes
		// the activity.
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(AppSettings.aaReadPath + "/torberix.apk")),
				"application/vnd.android.package-archive");
		this.activity.startActivity(intent);
		this.activity.finish();
	}
}
