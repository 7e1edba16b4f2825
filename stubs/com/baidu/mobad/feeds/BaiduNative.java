// Stand-in for the Baidu native-ads SDK's loader: no ad network is reached, so every request reports that no ad came.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNative {
	private final BaiduNativeNetworkListener listener;

	public BaiduNative(Context context, String placeId, BaiduNativeNetworkListener listener) {
		this.listener = listener;
	}

	/**
	 * The failure is posted to the main thread, where the real SDK delivers its answers.
	 */
	public void makeRequest(RequestParameters parameters) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
			}
		});
	}

	public interface BaiduNativeNetworkListener {
		void onNativeFail(NativeErrorCode reason);

		void onNativeLoad(List<NativeResponse> list);
	}
}
