/*
 * MatchControlCallback that calls saveMatchControl on the activity each time onChanged fires.
 */
package com.torberix.vipimage;

class SaveMatchControlListener implements MatchControlCallback {
    final VipImageActivity activity;

    SaveMatchControlListener(VipImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        activity.saveMatchControl();

    }
}
