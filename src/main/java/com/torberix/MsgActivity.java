/*
 * About screen that shows asset texts and the version, offers share, feedback and an ad, and
 * checks for and downloads new versions. onCreate fills the views, attaches listener objects that
 * hold this activity, and starts a VersionCheckThread when the network is available.
 * fetchDescConfig loads the release description into descConfig and posts message 300.
 * updateVersionInfo compares that description with the installed version and reveals the update
 * and test controls. checkServerUrls downloads the package and reports through postStatus to the
 * shared handler. descConfig, checking and checkRequested are the state these steps share.
 */
package com.torberix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aareades.R;
import com.torberix.download.BookFileUtil;
import com.torberix.style.ConfigStyler;
import com.torberix.util.Logger;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.androidquery.AQuery;
import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AdView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 关于界面：版本检查、分享与反馈
 * 
 */
public class MsgActivity extends BaseActivity {

	/**
	 * Parsed release description. It is null until a fetch succeeds and is set back to null at the
	 * start of every fetch.
	 */
	private JsonObject descConfig;
	ProgressDialog progressDialog = null;
	/**
	 * Set when a fetch starts and cleared by updateVersionInfo; while it is true, checkForUpdate
	 * only records the request.
	 */
	private boolean checking = false;

	TextView testCodeView;
	TextView versionView;

	private Button testButton;
	private Button updateButton;
	TextView versionLabel = null;
	private TextView readmeView = null;
	private TextView aboutView = null;
	private LinearLayout testContainer;
	private RelativeLayout adContainer;
	/**
	 * Static; loadAd overwrites it for the current package flavour before each request.
	 */
	private static String adPlacementId = "BAIDU_AD_PLACE_ID";
	private FeedbackAgent feedbackAgent;
	/**
	 * Kept false for the automatic check at startup so that it stays silent. A user request sets
	 * it so that updateVersionInfo answers with a dialog or a toast.
	 */
	private boolean checkRequested = false;
	String versionName = "";

	/**
	 * Returns null when the content is null or when fetching or parsing throws, so the caller can
	 * move on to the next address.
	 */
	private JsonObject parseDescConfig(String url) {
		JsonObject config = null;
		try {
			String s = BookFileUtil.fetchUrlContent(url);
			if (s != null) {
				config = new JsonObject(s);
			}
		} catch (Exception e) {
		}
		return config;
	}

	final void openFeedback() {
		feedbackAgent = new FeedbackAgent(this);
		feedbackAgent.sync();
		feedbackAgent.startFeedbackActivity();
	}

	/**
	 * Packs the text and id into the message bundle. It does nothing when the handler is null, and
	 * it swallows any exception.
	 */
	private void postStatus(int id, String msg) {
		try {
			if (handler != null) {
				Message message = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("msg", msg);
				b.putInt("msgid", id);
				message.setData(b);
				handler.sendMessage(message);
			}
		} catch (Exception e) {
		}
	}

	final Handler handler = new MsgHandler(this);

	final void showUpdateDialog(String title, boolean force) {
		if (descConfig != null) {
			String desc = descConfig.optString("releasedesc");
			// When force is true the message is the releasedesc text, otherwise it is the title
			// passed in. Nothing is shown while descConfig is null.
			String s1 = force ? desc : title;
			new AlertDialog.Builder(this).setTitle(AareadApp.getResourceText(R.string.bi)).setMessage(s1)
					.setPositiveButton(AareadApp.getResourceText(R.string.jd), new UpdateConfirmListener(this, force)).setNegativeButton(AareadApp.getResourceText(R.string.jb), new UpdateCancelListener(this)).show();
		}
	}

	final void showProgressDialog(boolean force) {
		// The dialog object is reused, but its style and cancel button are set again on every
		// call.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setButton(AareadApp.getResourceText(R.string.jb), new ProgressCancelListener(this));
		progressDialog.show();
		final boolean f = force;
		// The download runs on its own thread and carries the force choice to it.
		Thread th = new DownloadThread(this, f);
		th.start();
	}

	final void shareApp() {
		final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("image/*");
		// A PNG is extracted to a temporary file and attached as the shared stream. The same
		// message goes in both EXTRA_TEXT and a "Kdescription" extra.
		File f = BookFileUtil.extractTempPng(this);
		Uri u = Uri.fromFile(f);
		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		imageUris.add(u);
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		intent.putExtra(Intent.EXTRA_SUBJECT, AareadApp.getResourceText(R.string.qw));
		intent.putExtra(Intent.EXTRA_TEXT, "推荐一个阅读神器“AA小说下载阅读器”，我一直用。下载地址：http://www.mirror-host.example");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("Kdescription", "推荐一个阅读神器“AA小说下载阅读器”，我一直用。下载地址：http://www.mirror-host.example");
		startActivity(Intent.createChooser(intent, AareadApp.getResourceText(R.string.rl)));
	}

	final void checkServerUrls(boolean force) {
		try {
			String url, urlBackup;
			// The config keys depend on the package flavour and on force: force picks the release
			// keys, otherwise the test keys, each with a backup key ending in 1. For example, a
			// plain package with force false uses testurl and then testurl1.
			if (AppSettings.isGgmPackage) {
				if (force) {
					url = descConfig.optString("releaseggmurl");
					urlBackup = descConfig.optString("releaseggmurl1");
				} else {
					url = descConfig.optString("testggmurl");
					urlBackup = descConfig.optString("testggmurl1");
				}
			} else {
				if (force) {
					url = descConfig.optString("releaseurl");
					urlBackup = descConfig.optString("releaseurl1");
				} else {
					url = descConfig.optString("testurl");
					urlBackup = descConfig.optString("testurl1");
				}
			}
			boolean downloadok = false;
			try {
				// A false result or an exception from the primary address moves on to the backup.
				// An exception from the backup goes to the outer catch, which reports the same
				// failure.
				downloadok = BookFileUtil.downloadApk(handler, 0, url);
			} catch (Exception e) {
				downloadok = false;
			}
			if (downloadok) {
				postStatus(8, AareadApp.getResourceText(R.string.bf));
			} else {
				downloadok = BookFileUtil.downloadApk(handler, 0, urlBackup);
				if (downloadok) {
					postStatus(8, AareadApp.getResourceText(R.string.bf));
				} else {
					// Failure posts id 0, waits two seconds and then posts id 99, while success
					// posts id 8; the outer catch repeats the failure sequence.
					postStatus(0, AareadApp.getResourceText(R.string.bg));
					Thread.sleep(2000);
					postStatus(99, AareadApp.getResourceText(R.string.bg));
				}
			}
		} catch (Exception e) {
			postStatus(0, AareadApp.getResourceText(R.string.bg));
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
				ThrowableExtension.printStackTrace(e1);
			}
			postStatus(99, AareadApp.getResourceText(R.string.bg));
		}
	}

	final void updateVersionInfo() {
		if (descConfig == null) {
			checking = false;
		} else {
			if (AppSettings.isShowTest) {
				this.testCodeView.setText(AareadApp.getResourceText(R.string.bb) + descConfig.optString("testcode"));
				this.testCodeView.setVisibility(View.VISIBLE);
				testButton.setVisibility(View.VISIBLE);
			}
			PackageManager pm = this.getPackageManager();
			PackageInfo pi;
			try {
				pi = pm.getPackageInfo(this.getPackageName(), 0);
				int code = pi.versionCode;
				int releaseCode = descConfig.optInt("releasecode", 0);
				// For example, installed code 40 and releasecode 42 reveal the update button; a
				// missing releasecode reads as 0 and never counts as newer.
				if (releaseCode > code) {
					updateButton.setVisibility(View.VISIBLE);
					versionView.setVisibility(View.VISIBLE);
					versionView.setText(AareadApp.getResourceText(R.string.bd) + descConfig.optString("vername"));
					// The dialog or toast appears only when the user asked for the check.
					if (this.checkRequested)
						showUpdateDialog("", true);
				} else {
					if (this.checkRequested)
						Toast.makeText(MsgActivity.this, AareadApp.getResourceText(R.string.be), Toast.LENGTH_SHORT).show();
				}
			} catch (PackageManager.NameNotFoundException e) {
				ThrowableExtension.printStackTrace(e);
			}
			checking = false;
		}
	}

	final void fetchDescConfig() {
		// Reset first, so a round in which all addresses fail leaves null and the next
		// checkForUpdate starts a new fetch.
		descConfig = null;
		checking = true;
		try {
			descConfig = parseDescConfig("http://www.update-host.example/app/desc.txt");
			if (descConfig == null) {
				descConfig = parseDescConfig("http://update-host.example/app/desc.txt");
			}
			if (descConfig == null) {
				descConfig = parseDescConfig("http://www.mirror-host.example/app/desc.txt");
			}
			if (descConfig == null) {
				descConfig = parseDescConfig("http://mirror-host.example/app/desc.txt");

			}
			// Message 300 is posted after success and failure alike, so the receiver has to check
			// descConfig.
			postStatus(300, "");
		} catch (Exception e) {
			descConfig = null;
			postStatus(300, "");
		}
	}

	final void checkForUpdate() {
		// Set before the checking test, so a tap made during a running fetch still makes
		// updateVersionInfo report the result when it runs.
		checkRequested = true;
		if (!checking) {
			if (descConfig != null) {
				// With a description already cached, the update button's visibility, which
				// updateVersionInfo sets, chooses between the update dialog and a toast.
				if (updateButton.getVisibility() == View.VISIBLE)
					showUpdateDialog("", true);
				else
					Toast.makeText(MsgActivity.this, AareadApp.getResourceText(R.string.be), Toast.LENGTH_SHORT).show();
			} else {
				// Without a network, a toast is shown and no thread is started.
				if (!BookFileUtil.checkNetworkAndProxy(this)) {
					Toast.makeText(this, AareadApp.getResourceText(R.string.t1), Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(MsgActivity.this, AareadApp.getResourceText(R.string.bh), Toast.LENGTH_SHORT).show();
				Thread checkActionThread = new VersionCheckThread(this);
				checkActionThread.start();
			}

		}
	}

	final void installApk() {
		Intent ins1 = new Intent(Intent.ACTION_VIEW);
		ins1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Opens torberix.apk from AppSettings.aaReadPath with the package installer and then
		// closes this screen.
		ins1.setDataAndType(Uri.fromFile(new File(AppSettings.aaReadPath + "/torberix.apk")), "application/vnd.android.package-archive");
		startActivity(ins1);
		finish();
	}

	public void loadAd(Activity context) {
		boolean showAd = false;
		try {
			String value = MobclickAgent.getConfigParams(context, "showNativeAbout");
			// The ad is shown only when the online config parameter showNativeAbout trims to "1".
			// Any other value, or an exception, hides the container.
			if (value != null && "1".equals(value.trim())) {
				showAd = true;
			}
		} catch (Exception e) {
		}
		if (!showAd) {
			adContainer.setVisibility(View.GONE);
			return;
		}
		// The app and placement ids depend on the package flavour and are set before the native ad
		// request.
		if (AppSettings.isGgmPackage) {
			AdView.setAppSid(context, "BAIDU_APP_SID_GGM");
			AdView.setAppSec(context, "BAIDU_APP_SID_GGM");
			adPlacementId = "BAIDU_AD_PLACE_ID_GGM";
		} else {
			AdView.setAppSid(context, "BAIDU_APP_SID");
			AdView.setAppSec(context, "BAIDU_APP_SID");
			adPlacementId = "BAIDU_AD_PLACE_ID";
		}
		BaiduNative baidu = new BaiduNative(context, adPlacementId, new NativeAdListener(this));
		RequestParameters requestParameters = new RequestParameters.Builder().downloadAppConfirmPolicy(1).build();
		baidu.makeRequest(requestParameters);
	}

	/**
	 * Shows the container, fills its title, description, icon and logo views through AQuery,
	 * records an impression and makes the container open the ad when clicked.
	 */
	public void bindAdView(NativeResponse nrAd) {
		adContainer.setVisibility(View.VISIBLE);
		AQuery aq = new AQuery(this);
		aq.id(R.id.f9).text(nrAd.getTitle());
		aq.id(R.id.f_).text(nrAd.getDesc());
		aq.id(R.id.f8).image(nrAd.getIconUrl());
		aq.id(R.id.fa).image(nrAd.getBaiduLogoUrl());
		aq.id(R.id.fb).image(nrAd.getAdLogoUrl());
		aq.id(R.id.fc).text(nrAd.isDownloadApp() ? "下载" : "查看");
		nrAd.recordImpression(adContainer);
		adContainer.setOnClickListener(new AdClickListener(this, nrAd));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The theme has to be applied before super.onCreate for it to take effect.
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
		PackageManager pm = this.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(this.getPackageName(), 0);
			// If the lookup fails, versionName stays empty and the label shows no version.
			versionName = pi.versionName;
		} catch (Exception e) {
			Logger.logDebugWithThrowable("SendMail", e.getMessage(), e);
		}
		AppSettings.loadAllPreferences(getApplicationContext());
		setContentView(R.layout.av);

		ConfigStyler.applyConfigStyle(this, this.getWindow());
		adContainer = (RelativeLayout) this.findViewById(R.id.f7);
		Button buttonFeedback = (Button) this.findViewById(R.id.ch);
		buttonFeedback.setOnClickListener(new FeedbackButtonListener(this));

		testCodeView = (TextView) this.findViewById(R.id.fg);
		testCodeView.setVisibility(View.GONE);
		versionView = (TextView) this.findViewById(R.id.fd);
		versionLabel = (TextView) this.findViewById(R.id.ah);
		versionView.setVisibility(View.GONE);

		versionLabel.setText(getString(R.string.u4) + versionName + getString(R.string.u6));

		readmeView = (TextView) this.findViewById(R.id.fn);

		aboutView = (TextView) this.findViewById(R.id.fm);
		// A device whose locale country is TW gets about1.txt; every other locale gets about.txt.
		Locale locale = getResources().getConfiguration().locale;
		if (locale.getCountry().equals("TW")) {
			String about = BookFileUtil.readAssetText(getApplicationContext(), "about1.txt");
			aboutView.setText(about);
		} else {
			String about = BookFileUtil.readAssetText(getApplicationContext(), "about.txt");
			aboutView.setText(about);
		}
		String readme = BookFileUtil.readAssetText(getApplicationContext(), "readme.txt");
		readmeView.setText(readme);
		testContainer = (LinearLayout) this.findViewById(R.id.ff);
		if (AppSettings.isShowTest)
			testContainer.setVisibility(View.VISIBLE);
		else
			testContainer.setVisibility(View.GONE);
		Button shareButton = (Button) this.findViewById(R.id.fk);
		shareButton.setOnClickListener(new ShareButtonListener(this));
		Button viewButton = (Button) this.findViewById(R.id.fl);
		viewButton.setOnClickListener(new ViewButtonListener(this));
		testButton = (Button) this.findViewById(R.id.fh);
		testButton.setOnClickListener(new TestButtonListener(this));
		updateButton = (Button) this.findViewById(R.id.fe);
		updateButton.setOnClickListener(new UpdateButtonListener(this));
		// Both buttons start hidden; updateVersionInfo reveals them when the description calls for
		// it.
		testButton.setVisibility(View.GONE);
		updateButton.setVisibility(View.GONE);
		Button buttonCheck = (Button) this.findViewById(R.id.fj);
		buttonCheck.setOnClickListener(new CheckButtonListener(this));
		Button buttonGG = (Button) this.findViewById(R.id.fi);
		buttonGG.setOnClickListener(new GgButtonListener(this));
		Button feedbackButton = (Button) this.findViewById(R.id.f6);
		feedbackButton.setOnClickListener(new FeedbackEntryListener(this));

		versionLabel.findFocus();
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		checkRequested = false;
		if (BookFileUtil.checkNetworkAndProxy(this)) {
				Thread checkVersionThread = new VersionCheckThread(this);
				checkVersionThread.start();
		}
		// The ad stays hidden until bindAdView makes it visible.
		adContainer.setVisibility(View.GONE);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed before its reference is dropped, so it is not left showing on a
		// destroyed activity.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = null;
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The display settings and the ad request are applied again on every resume.
		AppSettings.applyActivityDisplay(this, ConfigStyler.lightEnabled);
		loadAd(this);
	}

}
