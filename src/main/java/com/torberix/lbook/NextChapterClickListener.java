/*
 * Toggles a running auto mode first. It then opens the next chapter; with no bookView, or if
 * openNextChapter returns false, it calls startNextBook instead.
 */
package com.torberix.lbook;

import android.view.View;

import com.torberix.vipimage.AppSettings;

class NextChapterClickListener implements View.OnClickListener {
	final TxtBookActivity activity;

	NextChapterClickListener(TxtBookActivity activity) {
		this.activity = activity;
	}

	public void onClick(View vv) {
		if(AppSettings.isAutoRunning)
		{
			activity.toggleAuto(AppSettings.autoMode);
		}
		if (activity.bookView == null || !activity.bookView.openNextChapter()) {
			activity.startNextBook();
		}
	}
}
