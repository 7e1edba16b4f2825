/*
 * Callback for reporting the current page as progress and for completion.
 */
package com.torberix.vipimage;

public interface StatusCallback {
	public void onProgress(int currentPage);
	public void onFinish();
}
