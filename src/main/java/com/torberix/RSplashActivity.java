/*
 * Decides at launch whether to show a splash ad before opening MainActivity, passing on any data
 * Uri from the launching Intent. onCreate weighs the SPLASH_TYPE manifest meta-data, the saved
 * "isshowad", "showspflash" and "showtime" preferences, and network state, and each no-ad branch
 * calls enterMain at once. Otherwise it loads the ad layout, sets the ad ids and hands a container
 * and a SplashAdListener to SplashAd. The resumed flag, shared by onPause, onResume and
 * enterMainOnFocus, holds the move to MainActivity until the activity is in the foreground.
 */
package com.torberix;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberix.download.BookFileUtil;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.appoffers.OffersManager;

public class RSplashActivity extends Activity {
	/**
	 * -1 arises only when the SPLASH_TYPE meta-data is set to -1, since getSplashType defaults to
	 * 1.
	 */
	static int UNSET_SPLASH_TYPE = -1;
	static int SPLASH_TYPE_NONE = 0;
	static int SPLASH_TYPE_DEFAULT = 1;

	public boolean resumed = false;

	/**
	 * Reads the integer SPLASH_TYPE meta-data. Any failure, such as absent meta-data or a
	 * non-Integer value, leaves the default of 1.
	 */
	private int getSplashType() {
		int splashType = SPLASH_TYPE_DEFAULT;
		try {
			Context applicationContext = getApplicationContext();
			PackageManager packageManager = applicationContext
					.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(applicationContext.getPackageName(),
							PackageManager.GET_META_DATA);
			Object mobSplashTypeObject = applicationInfo.metaData
					.get("SPLASH_TYPE");
			if (mobSplashTypeObject != null)
				splashType = (Integer) mobSplashTypeObject;
		} catch (Exception e) {
		}
		return splashType;
	}

	/**
	 * Moves on only when resumed is already true; otherwise it sets resumed so the next onResume
	 * completes the move. Example: a call made while paused sets resumed, and the following
	 * onResume sees true and calls back in.
	 */
	final void enterMainOnFocus() {
		boolean hasFocus = this.hasWindowFocus();
		Log.d("test", "this.hasWindowFocus():" + hasFocus);
		if (this.resumed) {
			Intent i = new Intent(this, MainActivity.class);
			Uri u = this.getIntent().getData();
			if (u != null) {
				i.setData(u);
			}
			startActivity(i);
			finish();
		} else {
			this.resumed = true;
		}
	}

	final void enterMain() {
		Intent i = new Intent(this, MainActivity.class);
		Uri u = this.getIntent().getData();
		if (u != null) {
			i.setData(u);
		}
		startActivity(i);
		finish();
	}

	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final SharedPreferences preferences = this.getSharedPreferences(
				"aareaderconfig", Context.MODE_PRIVATE);
		final boolean isShowAd = preferences.getBoolean("isshowad", false);
		final boolean showSpFlash = preferences.getBoolean("showspflash", false);
		final int SPLASH_TYPE = this.getSplashType();
		// Trace: type 0 with isshowad false goes straight in. Type 1, the default, skips both
		// preference checks and needs only a network.
		if ((SPLASH_TYPE_NONE == SPLASH_TYPE
				|| RSplashActivity.UNSET_SPLASH_TYPE == SPLASH_TYPE)
				&& isShowAd == false) {
			this.enterMain();
		} else {
			if (RSplashActivity.UNSET_SPLASH_TYPE == SPLASH_TYPE
					&& showSpFlash == false) {
				this.enterMain();
				return;
			}
			if (SPLASH_TYPE_NONE == SPLASH_TYPE
					|| RSplashActivity.UNSET_SPLASH_TYPE == SPLASH_TYPE) {
				final long showtime = preferences.getLong("showtime", 0L);
				// Types 0 and -1 show the ad at most once per ten minutes. A showtime 3 minutes
				// old gives 180000 < 600000 and skips the ad, while the default showtime of 0
				// always passes.
				if (System.currentTimeMillis() - showtime < 10 * 60 * 1000L) {
					// 每10分钟最多显示一次
					this.enterMain();
					return;
				}
			}
			String appSid = "YOUR_SPLASH_AD_PLACE_ID";
			boolean isNetwork = BookFileUtil
					.checkNetworkAndProxy(this.getApplicationContext());
			if (isNetwork == false) {
				this.enterMain();
				return;
			} else {
				setContentView(R.layout.bm);
				try {
					// AppSettings.useAltAdIds chooses between the two id sets. A failure here is
					// logged, and the ad is still requested.
					if (AppSettings.useAltAdIds) {
						SplashAd.setAppSid(this.getApplicationContext(),
								"YOUR_ALT_BAIDU_APP_SID");
						OffersManager.setAppSid(
								this.getApplicationContext(), "YOUR_ALT_BAIDU_APP_SID");
						appSid = "YOUR_ALT_SPLASH_AD_PLACE_ID";
					} else {
						OffersManager.setAppSid(
								this.getApplicationContext(), "YOUR_BAIDU_APP_SID");
						SplashAd.setAppSid(this.getApplicationContext(),
								"YOUR_BAIDU_APP_SID");
						appSid = "YOUR_SPLASH_AD_PLACE_ID";
					}
				} catch (Exception e1) {
					ThrowableExtension.printStackTrace(e1);
				}
				// 开屏按钮
				TextView skipBtn = (TextView) this.findViewById(R.id.hf);
				skipBtn.setOnClickListener(new SplashSkipClickListener(this));
				// 获取SplashAd实例，poster 为需要承载广告View的容器。
				RelativeLayout poster = (RelativeLayout) this
						.findViewById(R.id.hg);
				// 开屏事件回调接口
				SplashAdListener listener = new SplashAdListener(this,
						preferences);
				// 创建splashAd实例
				new SplashAd(this, poster, listener, appSid, true);
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing resumed on pause makes enterMainOnFocus wait for the next onResume rather than
		// start MainActivity from the background.
		this.resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// resumed is true here when enterMainOnFocus ran while paused, so a pending move completes
		// now. Otherwise the flag is simply set.
		if (this.resumed) {
			this.enterMainOnFocus();
		}
		this.resumed = true;
	}
}
