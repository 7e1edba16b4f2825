/*
 * Broadcast receiver that keeps the shared AppSettings.isScreenOff flag in step with the screen.
 * Screen-off sets the flag, while screen-on and user-present clear it.
 */
package com.torberix.vipimage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenStateReceiver extends BroadcastReceiver {
    final VipImageActivity activity;

    private String lastAction = null;

    ScreenStateReceiver(VipImageActivity activity) {
        this.activity = activity;
    }

    @Override  
    public void onReceive(Context context, Intent intent) { 
    	try {
    		// lastAction holds the latest action. Other actions leave the flag unchanged, and any
    		// exception is caught and ignored.
    		lastAction = intent.getAction();  
            if (Intent.ACTION_SCREEN_ON.equals(lastAction)) {
            	AppSettings.isScreenOff = false;
            } else if (Intent.ACTION_SCREEN_OFF.equals(lastAction)) {  
            	AppSettings.isScreenOff = true;
            } else if (Intent.ACTION_USER_PRESENT.equals(lastAction)) {  
            	AppSettings.isScreenOff = false;
            }
		} catch (Exception e) {
		}
    }
}
