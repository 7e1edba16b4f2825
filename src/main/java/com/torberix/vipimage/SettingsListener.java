package com.torberix.vipimage;

/**
 * Callback of SettingsPopup after the speech settings change.
 */
public interface SettingsListener {
	public void onSettingsChanged();
}
