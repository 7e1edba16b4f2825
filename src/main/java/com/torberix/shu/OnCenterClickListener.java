package com.torberix.shu;

/** Told when the middle of a ShuWebView page is tapped. */
public interface OnCenterClickListener {
	void onCenterClick();
}
