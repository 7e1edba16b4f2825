/*
 * Binds the result of a Baidu native ad request to MsgActivity's ad view.
 */
package com.torberix;

import android.view.View;

import com.aareades.R;
import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;

import java.util.List;

/**
 * Shows the first native ad that arrives; without one the ad area stays hidden.
 */
class NativeAdListener implements BaiduNative.BaiduNativeNetworkListener {
	final MsgActivity activity;

	NativeAdListener(MsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onNativeLoad(List ads) {
		// A null or empty list changes nothing; when several ads arrive, only the first is bound.
		if (ads != null && ads.size() > 0)
			this.activity.bindAdView((NativeResponse) ads.get(0));
	}

	@Override
	public void onNativeFail(NativeErrorCode error) {
		// A failed request hides the view with id f7.
		this.activity.findViewById(R.id.f7).setVisibility(View.GONE);
	}
}
