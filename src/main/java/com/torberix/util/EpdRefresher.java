/*
 * Asks the Onyx EpdController to redraw a view on the e-ink screen, keeping the last requested
 * update mode in a shared static field so fast refreshes can skip repeat requests.
 */
package com.torberix.util;

import android.view.View;

import com.onyx.android.sdk.device.EpdController;
import com.onyx.android.sdk.device.EpdController.EPDMode;
import com.onyx.android.sdk.device.EpdController.UpdateMode;

public class EpdRefresher {
	private static EPDMode epdMode = EPDMode.AUTO;

	public static UpdateMode updateMode = UpdateMode.None;

	public static void refreshFull(final View view) {
		EpdController.postInvalidate(view,updateMode = UpdateMode.GC);
	}

	public static void refreshFast(final View view) {
		// Posts only when the last mode was not GU, so a run of fast refreshes sends one request
		// until refreshFull sets the mode back to GC.
		if(updateMode!=UpdateMode.GU)
			EpdController.postInvalidate(view,updateMode = UpdateMode.GU);
		updateMode = UpdateMode.GU;
	}
}
