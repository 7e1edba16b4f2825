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

	/**
	 * Interface token checked by enforceInterface. It must equal the token UpdateServiceProxy
	 * writes, or every call fails with a SecurityException.
	 */
	private static final String DESCRIPTOR = "com.torberix.download.service.IUpdateService";

	/**
	 * Codes run from FIRST_CALL_TRANSACTION + 0 to + 15, and the proxy must use the same numbers.
	 * Add new calls at the end rather than renumbering.
	 */
	static final int TRANSACTION_downloadServer = (IBinder.FIRST_CALL_TRANSACTION + 0);
	static final int TRANSACTION_downloadClient = (IBinder.FIRST_CALL_TRANSACTION + 1);
	static final int TRANSACTION_downloadShutdownServer = (IBinder.FIRST_CALL_TRANSACTION + 2);
	static final int TRANSACTION_downloadShutdownClient = (IBinder.FIRST_CALL_TRANSACTION + 3);
	static final int TRANSACTION_addBook = (IBinder.FIRST_CALL_TRANSACTION + 4);
	static final int TRANSACTION_addComicBook = (IBinder.FIRST_CALL_TRANSACTION + 5);
	static final int TRANSACTION_isRunning = (IBinder.FIRST_CALL_TRANSACTION + 6);
	static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 7);
	static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 8);
	static final int TRANSACTION_addComicBookShelf = (IBinder.FIRST_CALL_TRANSACTION + 9);
	static final int TRANSACTION_addSharedBookShelf = (IBinder.FIRST_CALL_TRANSACTION + 10);
	static final int TRANSACTION_intPause = (IBinder.FIRST_CALL_TRANSACTION + 11);
	static final int TRANSACTION_intResume = (IBinder.FIRST_CALL_TRANSACTION + 12);
	static final int TRANSACTION_shutdown = (IBinder.FIRST_CALL_TRANSACTION + 13);
	static final int TRANSACTION_downloadState = (IBinder.FIRST_CALL_TRANSACTION + 14);
	static final int TRANSACTION_getContent = (IBinder.FIRST_CALL_TRANSACTION + 15);
	
	/**
	 * Registering under DESCRIPTOR lets asInterface return this stub directly to callers in the
	 * same process.
	 */
	public UpdateServiceStub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Cast an IBinder object into an UpdateService interface, generating a
	 * proxy if needed.
	 */
	public static DownloadServiceApi asInterface(IBinder obj) {
		// A null binder yields null. A local stub is returned as is; a remote binder is wrapped in
		// an UpdateServiceProxy.
		if ((obj == null)) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (((iin != null) && (iin instanceof DownloadServiceApi))) {
			return ((DownloadServiceApi) iin);
		}
		return new UpdateServiceProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		case TRANSACTION_downloadServer: {
			data.enforceInterface(DESCRIPTOR);
			downloadServer();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_downloadClient: {
			data.enforceInterface(DESCRIPTOR);
			downloadClient();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_downloadShutdownServer: {
			data.enforceInterface(DESCRIPTOR);
			downloadShutdownServer();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_downloadShutdownClient: {
			data.enforceInterface(DESCRIPTOR);
			downloadShutdownClient();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_addBook: {
			// Three strings, then three ints, matching the proxy's write order. One value out of
			// place shifts every later read.
			data.enforceInterface(DESCRIPTOR);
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
			addBook(_arg0, _arg1, _arg2, _arg3, _arg4,_arg5);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_addComicBook: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0;
			_arg0 = data.readString();
			String _arg1;
			_arg1 = data.readString();
			String _arg2;
			_arg2 = data.readString();
			addComicBook(_arg0, _arg1, _arg2);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_isRunning: {
			data.enforceInterface(DESCRIPTOR);
			boolean _result = isRunning();
			reply.writeNoException();
			// Booleans travel as ints: 1 for true and 0 for false.
			reply.writeInt(_result ? 1 : 0);
			return true;
		}
		case TRANSACTION_registerCallback: {
			data.enforceInterface(DESCRIPTOR);
			// A null binder in the parcel reaches registerCallback as null, because asInterface
			// maps null to null.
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
		case TRANSACTION_addComicBookShelf: {
			data.enforceInterface(DESCRIPTOR);
			// Any nonzero int decodes as true.
			addComicBookShelf(0 != data.readInt());
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_addSharedBookShelf: {
			data.enforceInterface(DESCRIPTOR);
			addSharedBookShelf(0 != data.readInt());
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_intPause: {
			data.enforceInterface(DESCRIPTOR);
			intPause(0 != data.readInt());
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_intResume: {
			data.enforceInterface(DESCRIPTOR);
			intResume();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_shutdown: {
			data.enforceInterface(DESCRIPTOR);
			shutdown();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_downloadState: {
			data.enforceInterface(DESCRIPTOR);
			// Only the exception header is written back; no result follows.
			downloadState();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getContent: {
			data.enforceInterface(DESCRIPTOR);
			
			   // Java evaluates arguments left to right, so the string is read before the int.
			   // Splitting this line must keep that order.
			   String content = getContent(data.readString(), data.readInt());
			   reply.writeNoException();
			   reply.writeString(content);
			return true;
		}
		}
		// Unknown codes fall through to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
