/*
 * Connects ChapterActivity to the download service. On connect it wraps the binder as the service
 * interface, registers the activity's download callback and marks the service as bound. On
 * disconnect it clears both the reference and the flag.
 */
package com.torberix.download;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.torberix.download.service.UpdateServiceStub;

class ChapterServiceConnection implements ServiceConnection {
    final ChapterActivity activity;
    
    ChapterServiceConnection(ChapterActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        activity.downloadService = UpdateServiceStub.asInterface(service);
        try {
            activity.downloadService.registerCallback(activity.downloadCallback);
            activity.serviceBound = true;
        } catch (RemoteException ex) {
            activity.serviceBound = false;
            activity.downloadService = null;
            ThrowableExtension.printStackTrace(ex);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        activity.downloadService = null;
        activity.serviceBound = false;
    }
}
