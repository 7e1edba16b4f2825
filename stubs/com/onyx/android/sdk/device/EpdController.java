// Stand-in for the Onyx e-ink SDK's EpdController: off an Onyx device there is no e-ink panel, so a refresh is a plain view redraw.
package com.onyx.android.sdk.device;

import android.view.View;

public class EpdController {
	public enum UpdateMode {
		None, GU, GC
	}

	public enum EPDMode {
		AUTO
	}

	public static boolean postInvalidate(View view, UpdateMode mode) {
		view.postInvalidate();
		return true;
	}
}
