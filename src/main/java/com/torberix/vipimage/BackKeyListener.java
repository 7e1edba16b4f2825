/*
 * Key listener for MENU and BACK. On key-down of either key it hides the popup with hidepop and
 * consumes the event, and BACK also posts message 1024, the id MessageHandler maps to
 * dokeyDownExit.
 */
package com.torberix.vipimage;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements View.OnKeyListener {
    final VipImageActivity activity;
    
	BackKeyListener(VipImageActivity activity) {
		this.activity = activity;
	}

	// 监听menu键关闭
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		boolean rs = false;
		// Only ACTION_DOWN is matched, so key-up events and all other keys leave rs false and pass
		// on.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			activity.hidepop();
			rs = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			activity.hidepop();
			rs = true;
			activity.sendMsg(1024, "exit");
		}
		return rs;
	}
}
