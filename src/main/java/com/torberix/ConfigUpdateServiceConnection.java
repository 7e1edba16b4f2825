/*
 * Binds ConfigUpdateActivity to the update service. On connect it wraps the binder as
 * downloadService, registers the activity's downloadCallback and records the outcome in
 * callbackRegistered.
 */
package com.torberix;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.torberix.download.service.UpdateServiceStub;

class ConfigUpdateServiceConnection
    implements ServiceConnection
{

    ConfigUpdateServiceConnection(ConfigUpdateActivity configupdateactivity)
    {
        activity = configupdateactivity;
    }

    public void onServiceConnected(ComponentName name, IBinder service)
    {
        activity.downloadService = UpdateServiceStub.asInterface(service);
        try
        {
            activity.downloadService.registerCallback(activity.downloadCallback);
            activity.callbackRegistered = true;
        }
        catch(RemoteException e)
        {
            // On a RemoteException the flag is cleared, but downloadService keeps the wrapped
            // interface.
            activity.callbackRegistered = false;
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void onServiceDisconnected(ComponentName name)
    {
        // Only downloadService is cleared here; callbackRegistered keeps its last value.
        activity.downloadService = null;
    }

    final ConfigUpdateActivity activity;
}
