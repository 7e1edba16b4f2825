/*
 * Click listener that passes -1 to changeSeekBar, whichever view was clicked.
 * SeekBarIncreaseListener passes 1.
 */
package com.torberix.vipimage;

import android.view.View;

class SeekBarDecreaseListener implements android.view.View.OnClickListener {
    final VipImageActivity activity;
    
	SeekBarDecreaseListener(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.changeSeekBar(-1);
	}
}
