/*
 * Service callback for ConfigUpdateActivity in which onMessage and onProgress both do nothing, so
 * messages and progress from the update service are dropped.
 */
package com.torberix;

import com.torberix.download.service.TaskCallbackStub;

class ConfigUpdateServiceCallback extends TaskCallbackStub
{

    ConfigUpdateServiceCallback(ConfigUpdateActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onMessage(int totalSize, String message)
    {
    }

    @Override
    public void onProgress(int percents, String message)
    {
    }

    final ConfigUpdateActivity activity;
}
