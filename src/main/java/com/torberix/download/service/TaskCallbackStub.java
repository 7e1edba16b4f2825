/*
 * Receiving end of a Binder callback channel for download events. The constructor registers the
 * object under DESCRIPTOR, and asInterface returns that same object for an in-process binder or
 * wraps a remote binder in TaskCallbackProxy. onTransact unpacks each incoming parcel into a call
 * to onProgress or onMessage, which subclasses implement.
 */
package com.torberix.download.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** 下载回调接口 */
public abstract class TaskCallbackStub extends Binder implements DownloadCallback {

    /**
     * Registering under DESCRIPTOR is what lets queryLocalInterface find this object in the same
     * process, so asInterface can skip the proxy.
     */
    public TaskCallbackStub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an DownloadCallback interface, generating a proxy if
     * needed.
     */
    public static DownloadCallback asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        // For a binder from another process this returns null, so control falls through to
        // building a proxy.
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof DownloadCallback))) {
            return ((DownloadCallback) iin);
        }
        return new TaskCallbackProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onProgress: {
                // enforceInterface throws SecurityException when the caller wrote a different
                // interface token, before any argument is read.
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                // Arguments are read in the order the sender wrote them, the int first and then
                // the string; swapping the reads would misparse the parcel.
                _arg0 = data.readInt();
                String _arg1;
                _arg1 = data.readString();
                this.onProgress(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onMessage: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                String _arg1;
                _arg1 = data.readString();
                this.onMessage(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }

    private static final java.lang.String DESCRIPTOR = "com.torberix.download.service.ITaskCallback";

    /**
     * With FIRST_CALL_TRANSACTION equal to 1, onProgress is code 1 and onMessage is code 2, and
     * both sides must agree on these numbers.
     */
    static final int TRANSACTION_onProgress = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onMessage = (IBinder.FIRST_CALL_TRANSACTION + 1);

}
