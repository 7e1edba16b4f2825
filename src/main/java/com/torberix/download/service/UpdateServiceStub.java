/*
 * Server side of the download service's Binder interface, extended by the ServiceBinderImpl that
 * UpdateService returns from onBind. onTransact checks each parcel's interface token, reads the
 * arguments in the order the sender wrote them and calls the matching DownloadServiceApi method.
 * It writes the no-exception header before any result. Booleans travel as ints, with any nonzero
 * value meaning true. Callback objects travel as binders and are rebuilt through
 * TaskCallbackStub.asInterface.
 */
package com.torberix.download.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 客户端调用更新服务的接口
 * 
 */
public abstract class UpdateServiceStub extends Binder implements DownloadServiceApi {

	private static final String DESCRIPTOR = "com.torberix.download.service.IUpdateService";

	/**
	 * Codes run from FIRST_CALL_TRANSACTION + 0 to + 15, sixteen in all. Inserting a method in the
	 * middle would shift every later code, so the numbering must stay in step with the sending
	 * side.
	 */
	static final int TRANSACTION_startDownload = (IBinder.FIRST_CALL_TRANSACTION + 0);
	static final int TRANSACTION_stopAll = (IBinder.FIRST_CALL_TRANSACTION + 1);
	static final int TRANSACTION_pauseAll = (IBinder.FIRST_CALL_TRANSACTION + 2);
	static final int TRANSACTION_startCheck = (IBinder.FIRST_CALL_TRANSACTION + 3);
	static final int TRANSACTION_addTask = (IBinder.FIRST_CALL_TRANSACTION + 4);
	static final int TRANSACTION_addAllTask = (IBinder.FIRST_CALL_TRANSACTION + 5);
	static final int TRANSACTION_isDownloading = (IBinder.FIRST_CALL_TRANSACTION + 6);
	static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 7);
	static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 8);
	static final int TRANSACTION_exit = (IBinder.FIRST_CALL_TRANSACTION + 9);
	static final int TRANSACTION_onForegroundChanged = (IBinder.FIRST_CALL_TRANSACTION + 10);
	static final int TRANSACTION_onNetworkChanged = (IBinder.FIRST_CALL_TRANSACTION + 11);
	static final int TRANSACTION_onStart = (IBinder.FIRST_CALL_TRANSACTION + 12);
	static final int TRANSACTION_onResume = (IBinder.FIRST_CALL_TRANSACTION + 13);
	static final int TRANSACTION_onPause = (IBinder.FIRST_CALL_TRANSACTION + 14);
	static final int TRANSACTION_getChapterJson = (IBinder.FIRST_CALL_TRANSACTION + 15);
	
	public UpdateServiceStub() {
		// Registering under DESCRIPTOR lets asInterface return this object directly to callers in
		// the same process.
		this.attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Cast an IBinder object into an UpdateService interface, generating a
	 * proxy if needed.
	 */
	public static DownloadServiceApi asInterface(IBinder obj) {
		if ((obj == null)) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (((iin != null) && (iin instanceof DownloadServiceApi))) {
			return ((DownloadServiceApi) iin);
		}
		// A remote binder gets a new UpdateServiceProxy on every call.
		return new UpdateServiceProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		// Answers the descriptor query without enforcing an interface token.
		case INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		case TRANSACTION_startDownload: {
			// enforceInterface throws SecurityException before the method runs if the parcel
			// carries another interface token.
			data.enforceInterface(DESCRIPTOR);
			startDownload();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_stopAll: {
			data.enforceInterface(DESCRIPTOR);
			stopAll();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_pauseAll: {
			data.enforceInterface(DESCRIPTOR);
			pauseAll();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_startCheck: {
			data.enforceInterface(DESCRIPTOR);
			startCheck();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_addTask: {
			data.enforceInterface(DESCRIPTOR);
			// Three strings are read, then three ints, matching the sender's write order; reading
			// out of order would shift every later value.
			String _arg0;
			_arg0 = data.readString();
			String _arg1;
			_arg1 = data.readString();
			String _arg2;
			_arg2 = data.readString();
			int _arg3;
			_arg3 = data.readInt();
			int _arg4;
			_arg4 = data.readInt();
			int _arg5;
			_arg5 = data.readInt();
			addTask(_arg0, _arg1, _arg2, _arg3, _arg4,_arg5);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_addAllTask: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0;
			_arg0 = data.readString();
			String _arg1;
			_arg1 = data.readString();
			String _arg2;
			_arg2 = data.readString();
			addAllTask(_arg0, _arg1, _arg2);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_isDownloading: {
			data.enforceInterface(DESCRIPTOR);
			// The result follows the exception header as 1 for true and 0 for false.
			boolean _result = isDownloading();
			reply.writeNoException();
			reply.writeInt(_result ? 1 : 0);
			return true;
		}
		case TRANSACTION_registerCallback: {
			data.enforceInterface(DESCRIPTOR);
			// A null binder yields a null callback. A remote binder is wrapped in a fresh
			// TaskCallbackProxy, so the object differs between register and unregister calls and
			// only the underlying binder matches.
			registerCallback(TaskCallbackStub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_unregisterCallback: {
			data.enforceInterface(DESCRIPTOR);
			unregisterCallback(TaskCallbackStub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_exit: {
			data.enforceInterface(DESCRIPTOR);
			// Any nonzero int counts as true, so a sender writing 2 also gets exit(true).
			exit(0 != data.readInt());
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onForegroundChanged: {
			data.enforceInterface(DESCRIPTOR);
			onForegroundChanged(0 != data.readInt());
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onNetworkChanged: {
			data.enforceInterface(DESCRIPTOR);
			onNetworkChanged(0 != data.readInt());
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onStart: {
			data.enforceInterface(DESCRIPTOR);
			onStart();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onResume: {
			data.enforceInterface(DESCRIPTOR);
			onResume();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_onPause: {
			data.enforceInterface(DESCRIPTOR);
			onPause();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getChapterJson: {
			data.enforceInterface(DESCRIPTOR);
			
			   // Java evaluates arguments left to right, so the string is read before the int,
			   // matching the sender's order; a null result is written as a null string.
			   String content = getChapterJson(data.readString(), data.readInt());
			   reply.writeNoException();
			   reply.writeString(content);
			return true;
		}
		}
		// Unknown codes fall to Binder, which handles the standard system transactions and returns
		// false for the rest.
		return super.onTransact(code, data, reply, flags);
	}
}
