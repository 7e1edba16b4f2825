package com.torberix.vipimage;

import com.torberix.download.service.TaskCallbackStub;

class ServiceCallback extends TaskCallbackStub {
    final VipImageActivity activity;
    
	ServiceCallback(VipImageActivity activity) {
		this.activity = activity;
	}

	/**
	 * Task results are ignored; only onMessage reaches the activity.
	 */
	@Override
	public void onProgress(int taskid, String rstext) {
	}

	@Override
	public void onMessage(int taskid, String msg) {
		activity.sendMsg(taskid, msg);
	}
}
