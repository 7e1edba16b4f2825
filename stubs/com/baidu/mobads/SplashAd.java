// Stand-in for the Baidu ads SDK's splash ad: no ad is fetched, so the listener always hears that none came.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {
	public static void setAppSid(Context context, String sid) {
	}

	/**
	 * The failure is posted, so it arrives after the calling activity's onCreate has returned,
	 * as a network answer would.
	 */
	public SplashAd(Context context, ViewGroup container, final SplashAdListener listener, String placeId, boolean canClick) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onAdFailed("no ad");
			}
		});
	}
}
