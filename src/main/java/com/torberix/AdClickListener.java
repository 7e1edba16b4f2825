/*
 * Passes a tap on a view bound to a native ad to that ad's handleClick, together with the tapped
 * view.
 */
package com.torberix;

import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;

class AdClickListener implements View.OnClickListener {
	final MsgActivity activity;
	final NativeResponse ad;

	AdClickListener(MsgActivity activity, NativeResponse ad) {
		this.activity = activity;
		this.ad = ad;
	}

	@Override
	public void onClick(View v) {
		this.ad.handleClick(v);
	}
}
