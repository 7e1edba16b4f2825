package com.torberix.util;

import java.util.Locale;

import android.os.Build;
import android.view.View;

/**
 * What the device is, read once from Build and the framework: e-ink panel, vendor refresh APIs
 * and quirks.
 */
public class DeviceUtil {
	/** Maker name; AareadApp compares it with "blackberry". */
	public static final String platform = Build.MANUFACTURER;

	private static final String device = (Build.MANUFACTURER + "/" + Build.BRAND + "/" + Build.MODEL)
			.toLowerCase(Locale.US);

	/** Onyx readers refresh through the Onyx EpdController (EpdRefresher). */
	public static final boolean useEpdRefresher = device.contains("onyx");

	/** The framework's View has invalidate(int updateMode) and its post/Rect/Drawable variants. */
	public static final boolean hasUpdateModeApi = hasViewMethod("invalidate", Integer.TYPE);

	public static final boolean isBoyueDevice = device.contains("boyue");

	/** A panel driver (EinkDriver) that can redraw the whole screen. */
	public static final boolean fullRefreshOnCycle = EinkDriver.isAvailable();

	/** Frameworks with update modes take a whole-view invalidate as a full refresh. */
	public static final boolean invalidateOnCycle = hasUpdateModeApi;

	/** Boyue panels need the long full-refresh waveform. */
	public static final boolean longPanelUpdate = isBoyueDevice;

	public static final boolean isEinkDevice = useEpdRefresher || hasUpdateModeApi || fullRefreshOnCycle
			|| isBoyueDevice || device.contains("nook") || device.contains("eink") || device.contains("e-ink");

	private static boolean hasViewMethod(String name, Class<?>... types) {
		try {
			View.class.getMethod(name, types);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
