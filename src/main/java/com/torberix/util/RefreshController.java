package com.torberix.util;

import android.view.View;

/**
 * for controll the refresh when page turned and refresh mode set. if
 * refreshMode is not 0 then when page turned, the screen will not flash it
 * will be invalidate, and when the page refresh count is equals to
 * refresh_interval, screen will be flash. and if the refreshMode is 1, then
 * the refresh mode for invalidate is partial refresh
 * */
public class RefreshController {

	/**
	 * counter -1 means the next page turn takes the first-turn path and only sets counter to 0;
	 * otherwise it counts turns since the last cycle refresh.
	 */
	public static int refreshInterval; // the refresh interval count of the
										// pageturned. > 0.
										// Only when mode != 0, this value > 0
										// system will do real refresh
	public static int mode = -1; // the refresh mode.
									// 0 = full refresh on every page turn
									// 1 = partial refresh on page turn
									// 2 = fast refresh on page turn
	public static int counter = -1;
	public static boolean sleeping = false;

	/**
	 * set the reset controller show mode this maybe happen when SystemSetting
	 * has been changed.
	 * */
	public static void reset(int mode2, View v) {
		// Ignored on devices without e-ink, so mode then stays unchanged.
		if (DeviceUtil.isEinkDevice) {
			Logger.logDebug("+++ResetController " + mode2);
			switch (mode2) {
				case 0: // if change to force full mode, then force full refresh
						// immedately.
					if (mode == 2) {
						counter = -1;
					} else {
						counter = 0;
					}
					break;
				case 1: // if change to partial mode, then immediately partial
						// refresh
					counter = 0;
					break;
				case 2: // only when change to the "fast mode" will run the
						// counter disabled, or a VeryFastMode mode. this case
						// will not case the immediatly full refresh
				default:
					counter = -1;
					break;
			}
			mode = mode2;
		}
	}

	/**
	 * refresh the page view with specified refresh mode. refresh 1,2 only used
	 * when page turned. if the refresh mode is 0 means total full refresh.
	 * */
	private static void refreshWithMode(View v, int mode) {
		// Exceptions from the refresh are printed and swallowed, so a page turn never fails on
		// them.
		if (DeviceUtil.isEinkDevice) {
			try {
				if (DeviceUtil.useEpdRefresher) {
					refreshByDriver(v, mode);
				} else {
					refreshByPanel(v, mode);
				}
			} catch (Exception e) {
	    	com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
		}
	}
	/**
	 * 外部触发页面刷新器
	 * 翻页触发
	 * */
	public static void onPageChanged(View v, boolean sleep) {
		if (DeviceUtil.isEinkDevice) {
			// setSleep ignores calls that do not change the state, so repeated sleep=true does
			// nothing further.
			if (sleep || sleeping != sleep) {// keep the sleep state in sync
				setSleep(sleep, v);
			}
			if (counter == -1) {
				switch (mode) {
					case 0: // this is the mode that can change refresh area.
						refreshWithMode(v, 0);
						break;
					case 2: // quick mode
						if (refreshInterval == 0)
							refreshWithMode(v, 2);
						break;
					// just invalidate the view
					case 1:
					default:
						break;
				}
				// The first turn after a reset is not counted.
				counter = 0;
			} else {
				// Example, mode 1 with refreshInterval 3 and counter 0: three turns get a partial
				// refresh, the fourth gets the cycle refresh and counter returns to 0.
				if (mode == 0) {
					refreshWithMode(v, 0);
				} else if (mode > 0 && refreshInterval > 0) {
					// In mode 2, turns with counter between 1 and refreshInterval-1 get no
					// explicit refresh; they are only counted.
					if (counter == 0 || mode == 1 && counter < refreshInterval) {
						// very slow mode. or smart mode but zero counter
						switch (mode) {
							case 1:
								refreshWithMode(v, 1);
								break;
							case 2:
								refreshWithMode(v, 2);
								break;
							default:
								break;
						}
					} else if (refreshInterval > 0 && refreshInterval <= counter) {

						if (DeviceUtil.fullRefreshOnCycle || DeviceUtil.useEpdRefresher) {
							refreshWithMode(v, 0);
						} else if (DeviceUtil.invalidateOnCycle) {
							v.invalidate(-1010, -1010, -1010, -1010);
						}
						// Set to -1 so the increment below brings it back to 0.
						counter = -1;//reset to -1
					}

					if (refreshInterval > 0) { // < 0 this means no refresh when page turned
						counter++;// add counter
					}
				}
			}
		}
	}

	/*
	 * 外部触发页面刷新器
	 * 设置睡眠调用
	 * */
	public static void setSleep(boolean sleep, View v) {
		if (DeviceUtil.isEinkDevice) {
			// Only a change of state acts; waking calls reset so the counter restarts for the
			// current mode.
			if (sleep != sleeping) {
				Logger.logDebug("+++SleepController " + sleep);
				sleeping = sleep;

				if (sleeping) {
					// in fast mode, force one full refresh when going to sleep
					switch (mode) {
						case 2:
							refreshWithMode(v, 0);
							counter = -1;
							break;
						default:
							break;
					}
				} else {
					reset(mode, v);
				}
			}
		}
	}

	/**
	 * Modes 1 and 2 both use the fast driver refresh.
	 */
	private static void refreshByDriver(View v, int mode) {
		switch (mode) {
			case 0:
				EpdRefresher.refreshFull(v);
				break;
			case 1:
				EpdRefresher.refreshFast(v);
				break;
			case 2:
				EpdRefresher.refreshFast(v);
				break;
			default:
				break;
		}
	}

	private static void refreshByPanel(View v, int mode) {
		if (DeviceUtil.isEinkDevice) {
			// Mode 2 uses fixed arguments, so longPanelUpdate affects only modes 0 and 1.
			int updateTime = 5;
			int updateMode = 1;
			if (DeviceUtil.longPanelUpdate) {
				updateTime = 34;
				updateMode = 0;
			}
			switch (mode) {
				case 0:
					EinkDriver.refresh(2, 0, updateTime);
					break;
				case 1:
					EinkDriver.refresh(2, updateMode, updateTime);
					break;
				case 2:
					EinkDriver.refresh(2, 4, 4);
					break;
				default:
			}
		}
	}
}
