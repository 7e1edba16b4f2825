/*
 * Connects the activity to a download service. On connect it wraps the binder with
 * UpdateServiceStub.asInterface, stores the result in mBoundService and registers mCallback. On
 * disconnect it clears mBoundService.
 */
package com.torberix.vipimage;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.torberix.download.service.UpdateServiceStub;

class BoundServiceConnection implements ServiceConnection {
    final VipImageActivity activity;
    
	BoundServiceConnection(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		activity.mBoundService = UpdateServiceStub.asInterface(service);
		try {
			activity.mBoundService.registerCallback(activity.mCallback);
			// mIsBound becomes true only after registerCallback succeeds. After a RemoteException,
			// mBoundService stays set but mIsBound is false.
			activity.mIsBound = true;
		} catch (RemoteException e) {
			activity.mIsBound = false;
			ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		activity.mBoundService = null;
	}

}
