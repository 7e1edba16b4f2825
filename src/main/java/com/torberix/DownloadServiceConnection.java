package com.torberix;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.torberix.download.service.UpdateServiceStub;
import com.b.a.a.a.a.a.a_2;

class DownloadServiceConnection implements ServiceConnection {
	final BakupActivity activity;

	DownloadServiceConnection(BakupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.updateServiceApi = UpdateServiceStub.asInterface(service);

		try {
			activity.updateServiceApi.registerCallback(activity.serviceCallback);
			activity.isCallbackRegistered = true;
		} catch (RemoteException e1) {
			this.activity.isCallbackRegistered = false;
			a_2.a(e1);
		}

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		this.activity.updateServiceApi = null;
	}
}
