/*
 * When the dialog closes with no auto mode running, starts the stored autoMoveType. Type 3 calls
 * startSpeaking, any other non-zero type goes to toggleAuto with that type, and type 0 does
 * nothing.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

import com.torberix.vipimage.AppSettings;

class SettingsDismissListener implements DialogInterface.OnDismissListener {
    final TxtBookActivity activity;

    SettingsDismissListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        if(!AppSettings.isAutoRunning && (AppSettings.autoMoveType != 0)){
            if(AppSettings.autoMoveType == 3){
                activity.startSpeaking();
            }else{
                activity.toggleAuto(AppSettings.autoMoveType);
            }
        }
    }
}
