/*
 * StatusCallback for speech. onFinish moves on with callNextSpeak, and each progress report calls
 * doAutoScroll(3) and then showTtsControl. current is not used.
 */
package com.torberix.vipimage;

class SpeechCallbackAdapter implements StatusCallback {
    final VipImageActivity activity;

    SpeechCallbackAdapter(VipImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.callNextSpeak();
    }

    @Override
    public void onProgress(int current) {
        activity.doAutoScroll(3);
        activity.showTtsControl();
    }
}
