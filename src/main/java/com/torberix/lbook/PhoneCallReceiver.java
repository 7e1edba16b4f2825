/*
 * Reacts to call broadcasts while auto mode 3 runs. Ringing, off-hook and outgoing calls set
 * pausedByCall and call autoPageIfEnabled. A later idle state clears the flag and calls
 * toggleAuto(3) if auto mode is not running. The flag on the activity links the two broadcasts, so
 * an idle state alone changes nothing.
 */
package com.torberix.lbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.torberix.vipimage.AppSettings;

class PhoneCallReceiver extends BroadcastReceiver {
    final TxtBookActivity activity;

    PhoneCallReceiver(TxtBookActivity activity) {
        this.activity = activity;
    }

    public void handleCallState(Context context, Intent intent) {
        // Intents without EXTRA_STATE give null and are ignored.
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (state != null) {
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                if (AppSettings.isAutoRunning && AppSettings.autoMode == 3) {
                    activity.pausedByCall = true;
                    activity.autoPageIfEnabled();
                }
            } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                // Example: ringing during mode 3 sets the flag; idle then clears it and calls
                // toggleAuto(3) if isAutoRunning is false.
                if (activity.pausedByCall) {
                    activity.pausedByCall = false;
                    if (!AppSettings.isAutoRunning)
                        activity.toggleAuto(3);
                }
            } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                if (AppSettings.isAutoRunning && AppSettings.autoMode == 3) {
                    activity.pausedByCall = true;
                    activity.autoPageIfEnabled();
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception while handling is caught and dropped, so it does not leave onReceive.
        try {
            if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
                if (AppSettings.isAutoRunning && AppSettings.autoMode == 3) {
                    activity.pausedByCall = true;
                    activity.autoPageIfEnabled();
                }
            } else {
                handleCallState(context, intent);
            }
        } catch (Exception e) {
        }
    }
}
