/*
 * Receives the outcome of a native ad request for the search activity: a failure sets its
 * useNativeAd flag and logs the error name, while a successful load clears the flag.
 */
package com.torberix.download;

import android.util.Log;

import com.torberix.util.Logger;
import com.baidu.mobad.feeds.BaiduNative.BaiduNativeNetworkListener;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;

import java.util.List;

class AdLoadListener implements BaiduNativeNetworkListener {
	final BookSearchActivity activity;
	AdLoadListener(BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onNativeFail(NativeErrorCode reason) {
		activity.useNativeAd = true;
		Logger.logInfo("onNativeFail reason:" + reason.name());
	}

	@Override
	public void onNativeLoad(List list) {

		activity.useNativeAd = false;
		Log.d("yywview", "onnativeload " + list.size());
		// An empty list still clears the flag; only element 0 is handed on, however many ads
		// arrive.
		if (list.size() > 0) {
			activity.onAdLoaded((NativeResponse) list.get(0));
		}
	}

}
