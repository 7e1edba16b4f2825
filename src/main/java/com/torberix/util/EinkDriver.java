package com.torberix.util;

import java.lang.reflect.Method;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Whole-panel refresh of e-ink readers whose firmware carries a panel driver class with a static
 * refresh(int waveform, int updateMode, int time). Elsewhere the driver is absent and nothing is done.
 */
public class EinkDriver {
	private static final String DRIVER_CLASS = "android.hardware.EpdDriver";

	private static Method refreshMethod = findRefresh();

	private static Method findRefresh() {
		try {
			return Class.forName(DRIVER_CLASS).getMethod("refresh", Integer.TYPE, Integer.TYPE, Integer.TYPE);
		} catch (Throwable e) {
			return null;
		}
	}

	public static boolean isAvailable() {
		return refreshMethod != null;
	}

	public static void refresh(int waveform, int updateMode, int time) {
		if (refreshMethod == null)
			return;
		try {
			refreshMethod.invoke(null, waveform, updateMode, time);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
}
