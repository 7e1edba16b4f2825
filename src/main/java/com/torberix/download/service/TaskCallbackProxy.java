/*
 * Client-side proxy that turns each DownloadCallback call into a synchronous binder transaction on
 * the remote object, using the TaskCallbackStub transaction codes.
 */
package com.torberix.download.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 远程回调代理，按 TaskCallbackStub 读取的顺序写入参数
 */
class TaskCallbackProxy implements DownloadCallback {
	private static final String DESCRIPTOR = "com.torberix.download.service.ITaskCallback";
	private final IBinder remote;

	TaskCallbackProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	/**
	 * Writes token, int, then string in that fixed order; the receiving stub must read them in the
	 * same order, or the values shift.
	 */
	private void call(int code, int value, String message) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(value);
			data.writeString(message);
			remote.transact(code, data, reply, 0);
			// Rethrows an exception that the remote side wrote into the reply.
			reply.readException();
		} finally {
			// Both parcels go back to the pool even when transact or readException throws.
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void onMessage(int code, String message) throws RemoteException {
		call(TaskCallbackStub.TRANSACTION_onMessage, code, message);
	}

	@Override
	public void onProgress(int code, String message) throws RemoteException {
		call(TaskCallbackStub.TRANSACTION_onProgress, code, message);
	}
}
