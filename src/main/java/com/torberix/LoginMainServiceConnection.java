/*
 * Binds LoginMainActivity to the update service and keeps downloadService, serviceBound and
 * serviceStarted in step with the connection.
 */
package com.torberix;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.torberix.download.service.UpdateServiceStub;

class LoginMainServiceConnection
    implements ServiceConnection
{

    LoginMainServiceConnection(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    public void onServiceConnected(ComponentName name, IBinder service)
    {
        activity.downloadService = UpdateServiceStub.asInterface(service);
        try
        {
            // If registering downloadCallback throws a RemoteException, all three fields are
            // reset, so the activity sees the service as neither bound nor started.
            activity.downloadService.registerCallback(activity.downloadCallback);
            activity.serviceBound = true;
        }
        catch(RemoteException e)
        {
            activity.serviceBound = false;
            activity.serviceStarted = false;
            activity.downloadService = null;
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void onServiceDisconnected(ComponentName name)
    {
        // A lost connection resets the same three fields as a failed registration.
        activity.downloadService = null;
        activity.serviceBound = false;
        activity.serviceStarted = false;
    }

    final LoginMainActivity activity;
}
