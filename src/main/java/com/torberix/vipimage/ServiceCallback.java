package com.torberix.vipimage;

import com.torberix.download.service.TaskCallbackStub;

class ServiceCallback extends TaskCallbackStub {
    final VipImageActivity activity;
    
	ServiceCallback(VipImageActivity activity) {
		this.activity = activity;
	}

	/**
	 * The service sends a downloaded chapter's pages here (503), which the activity opens.
	 */
	@Override
	public void onProgress(int taskid, String rstext) {
		activity.sendMsg(taskid, rstext);
	}

	@Override
	public void onMessage(int taskid, String msg) {
		activity.sendMsg(taskid, msg);
	}
}
