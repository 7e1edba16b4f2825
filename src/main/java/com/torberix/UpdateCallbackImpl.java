package com.torberix;

import com.torberix.download.service.TaskCallbackStub;

/**
 * BakupActivity only queues update tasks after a restore; it shows nothing of their progress.
 */
class UpdateCallbackImpl extends TaskCallbackStub {
	final BakupActivity activity;

	UpdateCallbackImpl(BakupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMessage(int code, String message) {
	}

	@Override
	public void onProgress(int code, String message) {
	}
}
