/*
 * Broadcast receiver that pauses auto scrolling for phone calls and resumes it afterwards,
 * following the same rules as CallStateListener. An outgoing-call broadcast pauses directly. Any
 * other intent goes to handleState, which reads EXTRA_STATE. A pause sets waitPhonePause, and the
 * idle state uses that flag to restart scrolling with doAutoScroll(3).
 */
package com.torberix.vipimage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

class PhoneStateReceiver extends BroadcastReceiver {
    final VipImageActivity activity;

    PhoneStateReceiver(VipImageActivity activity) {
        this.activity = activity;
    }

    /**
     * A missing EXTRA_STATE is ignored. Ringing and off-hook pause only while scrolling with
     * autoMoveType 3, and they set waitPhonePause.
     */
    public void handleState(Context context, Intent intent) {
        String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (phoneState != null) {
            if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                if (AppSettings.isAutoMove) {
                    if (AppSettings.autoMoveType == 3) {
                        activity.waitPhonePause = true;
                        activity.stopautomove();
                    }
                }
            } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                // Idle resumes only after a pause set waitPhonePause. The flag is cleared first,
                // so a second idle does nothing, and scrolling restarts only if isAutoMove is
                // still false.
                if (activity.waitPhonePause) {
                    activity.waitPhonePause = false;
                    if (!AppSettings.isAutoMove) {
                        activity.doAutoScroll(3);
                    }
                }
            } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                if (AppSettings.isAutoMove) {
                    if (AppSettings.autoMoveType == 3) {
                        activity.waitPhonePause = true;
                        activity.stopautomove();
                    }
                }
            }
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception from either branch is caught and ignored, so it never leaves onReceive.
        try {
            String phoneOutAction = intent.getAction();
            // Outgoing calls are matched by action, not by EXTRA_STATE, and get the same type-3
            // pause as ringing and off-hook.
            if (Intent.ACTION_NEW_OUTGOING_CALL.equals(phoneOutAction)) {
                if (AppSettings.isAutoMove) {
                    if (AppSettings.autoMoveType == 3) {
                        activity.waitPhonePause = true;
                        activity.stopautomove();
                    }
                }
            } else {
                handleState(context, intent);
            }
        } catch (Exception e) {
        }
    }
}
