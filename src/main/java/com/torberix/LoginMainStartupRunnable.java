/*
 * Checks the remote rules first and then the app path setup, in one run.
 */
package com.torberix;

class LoginMainStartupRunnable
    implements Runnable
{

    LoginMainStartupRunnable(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.checkRemoteRules();
        activity.checkAppPathSetup();
    }

    final LoginMainActivity activity;
}
