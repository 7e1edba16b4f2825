/*
 * SettingsListener that, on every settings change, calls stopautomove and then checkTtsData on the
 * activity.
 */
package com.torberix.vipimage;

class StopAndCheckTtsListener implements SettingsListener {
    final VipImageActivity activity;

    StopAndCheckTtsListener(VipImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSettingsChanged() {
        activity.stopautomove();
        activity.checkTtsData();
    }
}
