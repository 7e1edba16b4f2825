/*
 * Client-side proxy for the update service. Every DownloadServiceApi method builds a parcel with
 * begin, writes its arguments, and sends it through call as a synchronous transaction with flags
 * 0. call owns the request parcel and always recycles it. On success it hands the reply to the
 * caller, who must read it and recycle it; callVoid does that at once for methods without a
 * result, while isDownloading and getChapterJson read first.
 */
package com.torberix.download.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 远程调用更新服务的代理，按 UpdateServiceStub 读取的顺序写入参数
 */
class UpdateServiceProxy implements DownloadServiceApi {
	/**
	 * Written first in every request; it must match what the receiving stub expects for this
	 * interface.
	 */
	private static final String DESCRIPTOR = "com.torberix.download.service.IUpdateService";
	private final IBinder remote;

	UpdateServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	/**
	 * Each call needs a fresh parcel, because call recycles the request afterwards.
	 */
	private Parcel begin() {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(DESCRIPTOR);
		return data;
	}

	/**
	 * data must not be used after this method returns or throws, since it is recycled here.
	 */
	private Parcel call(int code, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		// ok lets the finally block recycle the reply only on failure; on success the caller still
		// needs to read it.
		boolean ok = false;
		try {
			remote.transact(code, data, reply, 0);
			// A remote exception recorded in the reply is rethrown here; the reply is recycled
			// before the exception propagates.
			reply.readException();
			ok = true;
		} finally {
			data.recycle();
			if (!ok) {
				reply.recycle();
			}
		}
		return reply;
	}

	/**
	 * For methods with no result the reply is recycled unread.
	 */
	private void callVoid(int code, Parcel data) throws RemoteException {
		call(code, data).recycle();
	}

	/**
	 * Booleans go over as ints: true becomes 1 and false becomes 0.
	 */
	private void callBool(int code, boolean value) throws RemoteException {
		Parcel data = begin();
		data.writeInt(value ? 1 : 0);
		callVoid(code, data);
	}

	@Override
	public void startDownload() throws RemoteException {
		callVoid(UpdateServiceStub.TRANSACTION_startDownload, begin());
	}

	@Override
	public void stopAll() throws RemoteException {
		callVoid(UpdateServiceStub.TRANSACTION_stopAll, begin());
	}

	@Override
	public void pauseAll() throws RemoteException {
		callVoid(UpdateServiceStub.TRANSACTION_pauseAll, begin());
	}

	@Override
	public void startCheck() throws RemoteException {
		callVoid(UpdateServiceStub.TRANSACTION_startCheck, begin());
	}

	@Override
	public void addTask(String bookSavePath, String title, String bookPath, int operator, int start, int end) throws RemoteException {
		// Order is fixed: three strings, then operator, start and end. For example, addTask(p, t,
		// b, 3, 10, 20) writes p, t, b, 3, 10, 20 after the token.
		Parcel data = begin();
		data.writeString(bookSavePath);
		data.writeString(title);
		data.writeString(bookPath);
		data.writeInt(operator);
		data.writeInt(start);
		data.writeInt(end);
		callVoid(UpdateServiceStub.TRANSACTION_addTask, data);
	}

	@Override
	public void addAllTask(String bookSavePath, String title, String bookPath) throws RemoteException {
		Parcel data = begin();
		data.writeString(bookSavePath);
		data.writeString(title);
		data.writeString(bookPath);
		callVoid(UpdateServiceStub.TRANSACTION_addAllTask, data);
	}

	@Override
	public boolean isDownloading() throws RemoteException {
		Parcel reply = call(UpdateServiceStub.TRANSACTION_isDownloading, begin());
		// Decodes the reply int the way callBool encodes: any nonzero value, not just 1, reads as
		// true.
		boolean result = 0 != reply.readInt();
		reply.recycle();
		return result;
	}

	@Override
	public void registerCallback(DownloadCallback callback) throws RemoteException {
		Parcel data = begin();
		// A null callback becomes a null binder rather than a NullPointerException.
		data.writeStrongBinder(callback != null ? callback.asBinder() : null);
		callVoid(UpdateServiceStub.TRANSACTION_registerCallback, data);
	}

	@Override
	public void unregisterCallback(DownloadCallback callback) throws RemoteException {
		Parcel data = begin();
		data.writeStrongBinder(callback != null ? callback.asBinder() : null);
		callVoid(UpdateServiceStub.TRANSACTION_unregisterCallback, data);
	}

	@Override
	public void exit(boolean restarting) throws RemoteException {
		callBool(UpdateServiceStub.TRANSACTION_exit, restarting);
	}

	@Override
	public void onForegroundChanged(boolean isForeground) throws RemoteException {
		callBool(UpdateServiceStub.TRANSACTION_onForegroundChanged, isForeground);
	}

	@Override
	public void onNetworkChanged(boolean isConnected) throws RemoteException {
		callBool(UpdateServiceStub.TRANSACTION_onNetworkChanged, isConnected);
	}

	@Override
	public void onStart() throws RemoteException {
		callVoid(UpdateServiceStub.TRANSACTION_onStart, begin());
	}

	@Override
	public void onResume() throws RemoteException {
		callVoid(UpdateServiceStub.TRANSACTION_onResume, begin());
	}

	@Override
	public void onPause() throws RemoteException {
		callVoid(UpdateServiceStub.TRANSACTION_onPause, begin());
	}

	@Override
	public String getChapterJson(String bookSavePath, int position) throws RemoteException {
		Parcel data = begin();
		data.writeString(bookSavePath);
		data.writeInt(position);
		Parcel reply = call(UpdateServiceStub.TRANSACTION_getChapterJson, data);
		// The reply holds one string and nothing else; it is read before the parcel is recycled.
		String result = reply.readString();
		reply.recycle();
		return result;
	}
}
