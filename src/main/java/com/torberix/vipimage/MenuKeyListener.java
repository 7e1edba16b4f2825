/*
 * Key listener that logs every key code. On MENU or BACK key-down it hides the popup and consumes
 * the event, and BACK then posts message 1024, which MessageHandler maps to dokeyDownExit.
 */
package com.torberix.vipimage;

import android.view.KeyEvent;
import android.view.View;

import com.torberix.util.Logger;

class MenuKeyListener implements View.OnKeyListener {
    final VipImageActivity activity;
    
	MenuKeyListener(VipImageActivity activity) {
		this.activity = activity;
	}

	// 监听menu键关闭
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		Logger.logWithTag("yywview", "keyevent=" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			activity.hidepop();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			activity.hidepop();
			activity.sendMsg(1024, "exit");
			return true;
		}
		// Key-up events and all other keys return false and pass on.
		return false;
	}
}
