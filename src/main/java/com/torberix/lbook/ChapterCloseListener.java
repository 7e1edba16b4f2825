package com.torberix.lbook;

import android.view.View;

/**
 * Closes the chapter list without a result.
 */
class ChapterCloseListener implements View.OnClickListener {

	ChapterCloseListener(ChapterExplorerActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}

	final ChapterExplorerActivity activity;
}
