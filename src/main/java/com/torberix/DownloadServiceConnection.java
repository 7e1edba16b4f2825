/*
 * Connects the backup activity to the download service. On connect it wraps the binder in the
 * service interface, stores it on the activity and registers the activity's callback, recording in
 * isCallbackRegistered whether registration worked. On disconnect it clears the stored interface.
 */
package com.torberix;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.torberix.download.service.UpdateServiceStub;

class DownloadServiceConnection implements ServiceConnection {
	final BakupActivity activity;

	DownloadServiceConnection(BakupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.updateServiceApi = UpdateServiceStub.asInterface(service);

		try {
			// Registration is a remote call, so a failure sets the flag to false instead of
			// leaving an earlier value.
			activity.updateServiceApi.registerCallback(activity.serviceCallback);
			activity.isCallbackRegistered = true;
		} catch (RemoteException e1) {
			this.activity.isCallbackRegistered = false;
			ThrowableExtension.printStackTrace(e1);
		}

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		this.activity.updateServiceApi = null;
	}
}
