/*
 * Click listener that passes 1 to changeSeekBar, whichever view was clicked.
 * SeekBarDecreaseListener passes -1.
 */
package com.torberix.vipimage;

import android.view.View;

class SeekBarIncreaseListener implements android.view.View.OnClickListener {
    final VipImageActivity activity;
    
	SeekBarIncreaseListener(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.changeSeekBar(1);
	}
}
