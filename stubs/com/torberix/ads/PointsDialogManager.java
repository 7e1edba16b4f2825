// Stand-in for the project's points dialog of an offers-wall SDK that can't be had: the wall holds no points, so nothing is unlocked.
package com.torberix.ads;

import android.content.Context;
import android.widget.Toast;

public class PointsDialogManager {
	private Context context;
	private final boolean showResult;

	public PointsDialogManager(Context context, boolean showResult) {
		this.context = context;
		this.showResult = showResult;
	}

	/**
	 * No offers wall answers, so the count is always 0 and the ad-free state is left as it is.
	 */
	public int fetchPoints() {
		if (showResult && context != null) {
			Toast.makeText(context, "积分墙不可用，当前积分：0", Toast.LENGTH_SHORT).show();
		}
		return 0;
	}

	public void release() {
		context = null;
	}
}
