/*
 * Phone-state listener that pauses auto scrolling while a call rings or is off-hook, and resumes
 * it when the line goes idle. It holds the activity weakly and returns early once the activity has
 * been collected, so it does not keep the activity alive.
 */
package com.torberix.vipimage;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.torberix.util.Logger;

import java.lang.ref.WeakReference;

class CallStateListener extends PhoneStateListener {
	/** Weak reference to the owning activity. */
	private WeakReference activityRef;

	public CallStateListener(VipImageActivity activity) {
		this.activityRef = new WeakReference(activity);
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		VipImageActivity activity = (VipImageActivity) activityRef.get();
		if (activity == null) {
			return;
		}
		Logger.logWithTag("yywview", "onCallStateChanged state=" + state);

		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			// waitPhonePause is set only by a type-3 pause here or in PhoneStateReceiver. Idle
			// clears the flag before resuming, so a second idle state does nothing. It calls
			// doAutoScroll(3) only if isAutoMove is still false.
			if (activity.waitPhonePause) {
				activity.waitPhonePause = false;
				if (!AppSettings.isAutoMove) {
					activity.doAutoScroll(3);
				}
			}
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			if (AppSettings.isAutoMove) {
				// Only autoMoveType 3 is paused; other modes keep scrolling during a call.
				if (AppSettings.autoMoveType == 3) {
					activity.waitPhonePause = true;
					activity.stopautomove();
				}
			}
			break;
		// Off-hook uses the same rule as ringing, so an answered call also pauses type-3
		// scrolling.
		case TelephonyManager.CALL_STATE_OFFHOOK:
			if (AppSettings.isAutoMove) {
				if (AppSettings.autoMoveType == 3) {
					activity.waitPhonePause = true;
					activity.stopautomove();
				}
			}
			break;
		}
	}
}
