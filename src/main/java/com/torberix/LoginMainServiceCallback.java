/*
 * Service callback that passes each onMessage size and text, along with its activity, to the
 * static LoginMainActivity.showMessage. Progress reports are ignored.
 */
package com.torberix;

import com.torberix.download.service.TaskCallbackStub;

class LoginMainServiceCallback extends TaskCallbackStub
{

    LoginMainServiceCallback(LoginMainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onMessage(int totalSize, String message)
    {
        LoginMainActivity.showMessage(activity, totalSize, message);
    }

    @Override
    public void onProgress(int percents, String message)
    {
    }

    final LoginMainActivity activity;
}
