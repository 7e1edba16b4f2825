package com.torberix;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.os.Handler;
import android.os.Message;


class UpdateHandler extends Handler {
	final UpdateChecker updater;

	UpdateHandler(UpdateChecker updater) {
		this.updater = updater;
	}

	@Override
	public void handleMessage(Message authMsg) {
		int msgid = authMsg.getData().getInt("msgid");
		String message = authMsg.getData().getString("msg");
				
		if (this.updater.progressDialog != null && message != null)
			this.updater.progressDialog.setMessage(message);
	
		if (msgid == 8 && this.updater.progressDialog.isShowing()) {
			this.updater.progressDialog.dismiss();

			this.updater.installApk();
		} else if (msgid == 99 && this.updater.progressDialog.isShowing()) {
			
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e1) {
				ThrowableExtension.printStackTrace(e1);
			}
			
			this.updater.progressDialog.dismiss();
		} else if (msgid == 300) {
			this.updater.onFetchDone();
		}
	}
}
