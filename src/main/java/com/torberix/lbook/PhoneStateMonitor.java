/*
 * Applies the same call rules as PhoneCallReceiver, but from telephony call-state callbacks.
 * Ringing or off-hook during auto mode 3 sets pausedByCall and calls autoPageIfEnabled. Idle after
 * such a call clears the flag and calls toggleAuto(3) if auto mode is off.
 */
package com.torberix.lbook;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.torberix.vipimage.AppSettings;

import java.lang.ref.WeakReference;

class PhoneStateMonitor extends PhoneStateListener {
    /**
     * Held weakly so this listener does not keep the activity reachable; get returns null once the
     * activity has been collected, and the callback then returns.
     */
    private WeakReference activityRef;

    public PhoneStateMonitor(TxtBookActivity activity) {
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        TxtBookActivity activity = (TxtBookActivity) activityRef.get();
        if (activity == null)
            return;
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                if (AppSettings.isAutoRunning && AppSettings.autoMode == 3) {
                    activity.pausedByCall = true;
                    activity.autoPageIfEnabled();
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (activity.pausedByCall) {
                    activity.pausedByCall = false;
                    if (!AppSettings.isAutoRunning)
                        activity.toggleAuto(3);
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (AppSettings.isAutoRunning && AppSettings.autoMode == 3) {
                    activity.pausedByCall = true;
                    activity.autoPageIfEnabled();
                }
                break;
            default:
                break;
        }
    }
}
