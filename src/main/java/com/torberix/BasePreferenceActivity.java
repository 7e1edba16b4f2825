/*
 * Preference-screen base that gives every preference a shared row layout and turns volume, D-pad
 * and several raw key codes into page-sized list scrolls. It also tells a ScreenControl whether a
 * pause comes from finishing or from opening another in-app screen. Key handling funnels into
 * scrollBy, whose sign picks up or down; scrollByKey may flip that sign first. The finishing flag
 * is written by finish and by the start overrides, consumed in onPause, and reset in onResume.
 */
package com.torberix;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.widget.ListView;

import com.torberix.util.DeviceUtil;
import com.torberix.util.ViewUtils;
import com.torberix.vipimage.AppSettings;
import com.torberix.widget.ScreenControl;
import com.aareades.R;

/**
 * 用来应用公共的布局
 */
public class BasePreferenceActivity extends PreferenceActivity {
	public ScreenControl screenControl=null;
	private boolean finishing = false;
	
	private void scrollUp() {
		ListView listView = getListView();
		if (null != listView) {
			// Scrolling by the negative view height moves one full screen up; scrollDown uses the
			// positive height to move one screen down.
			int offset = -listView.getHeight();
			ViewUtils.scrollMotion(listView, offset);
			listView.postInvalidate();
		}
	}

	private void scrollBy(int isDown) {
		// Only the sign matters: any negative value scrolls up, and zero or any positive value
		// scrolls down.
		if(isDown < 0) {
			scrollUp();
		} else {
			scrollDown();
		}
	}
	
	private void scrollDown() {
		ListView listView = getListView();
		if (null != listView) {
			int offset = listView.getHeight();
			ViewUtils.scrollMotion(listView, offset);
			listView.postInvalidate();
		}
	}
	
	private void scrollByKey(int isDown) {
		// When both settings are on, the direction is reversed, e.g. D-pad up passes -1, which
		// becomes 1 and scrolls down.
		if(AppSettings.isChangeEinkKey && DeviceUtil.isEinkDevice) {
			isDown = isDown * -1;
		}
		scrollBy(isDown);
	}

	/**
	 * Recurses through screens and categories so nested children get layouts too; screens and leaf
	 * preferences share b1, and categories use b2.
	 */
	protected void applyPreferenceLayout(Preference preference) {
		if (preference instanceof PreferenceScreen) {
			PreferenceScreen screen = (PreferenceScreen) preference;
			screen.setLayoutResource(R.layout.b1);
			final int cc = screen.getPreferenceCount();
			for (int i = 0; i < cc; ++i) {
				applyPreferenceLayout(screen.getPreference(i));
			}
		} else if (preference instanceof PreferenceCategory) {
			PreferenceCategory category = (PreferenceCategory) preference;
			category.setLayoutResource(R.layout.b2);
			final int cc = category.getPreferenceCount();
			for (int i = 0; i < cc; ++i) {
				applyPreferenceLayout(category.getPreference(i));
			}
		} else {
			preference.setLayoutResource(R.layout.b1);
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean r = true;
		// Volume keys are claimed only while isValueKey is set. Each press scrolls on ACTION_DOWN,
		// and the matching ACTION_UP is also consumed because r stays true.
		if (AppSettings.isValueKey) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					scrollBy(-1);
				}
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					scrollBy(1);
				}
				break;
			default:
				r = super.dispatchKeyEvent(event);
				break;
			}
		} else {
			r = super.dispatchKeyEvent(event);
		}
		return r;
	}
	@Override
	public void finish() {
		finishing = true;
		super.finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// When the key code is KEYCODE_UNKNOWN, the hardware scan code is matched against the list
		// below instead.
		if(keyCode == KeyEvent.KEYCODE_UNKNOWN) {
			keyCode = event.getScanCode();
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP && KeyEvent.ACTION_DOWN == event.getAction()) {
			scrollByKey(-1);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && KeyEvent.ACTION_DOWN == event.getAction()) {
			scrollByKey(1);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && KeyEvent.ACTION_DOWN == event.getAction()) {
			scrollByKey(1);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && KeyEvent.ACTION_DOWN == event.getAction()) {
			scrollByKey(-1);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && KeyEvent.ACTION_DOWN == event.getAction()) {
			scrollByKey(1);
		} else if (keyCode == 94 && KeyEvent.ACTION_DOWN == event.getAction()) {
			scrollByKey(-1);
		} else if (keyCode == 95 && KeyEvent.ACTION_DOWN == event.getAction()) {
			scrollByKey(1);
		} else if (keyCode == 92 && KeyEvent.ACTION_DOWN == event.getAction()) {
			scrollByKey(-1);
		} else if (keyCode == 93 && KeyEvent.ACTION_DOWN == event.getAction()) {
			scrollByKey(1);
		} else if ( (keyCode == 105 || keyCode == 125) && KeyEvent.ACTION_DOWN == event.getAction()) {
			scrollByKey(-1);
		} else if ( (keyCode == 106 || keyCode == 126) && KeyEvent.ACTION_DOWN == event.getAction()) {
			scrollByKey(1);
		} else if ((keyCode == 87 || keyCode == 85 ||keyCode == 79 ) && KeyEvent.ACTION_DOWN == event.getAction()) {
			if (AppSettings.isWireKey) {
				scrollBy(1);
			} else {
				ret = false;
			}
		} else if ((keyCode == 88 ) && KeyEvent.ACTION_DOWN == event.getAction()) {
			if (AppSettings.isWireKey) {
				scrollBy(-1);
			} else {
				ret = false;
			}
		}
		else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passes true only after finish or after launching an in-app screen outside the ad
		// packages, since the last resume.
		if(screenControl!=null) screenControl.pause(finishing);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(screenControl==null) screenControl=new ScreenControl(this);
		finishing = false;
		screenControl.resume(false);
	}
	@Override
	public void startActivity(Intent intent) {
		try {
			// An intent with no component throws inside the try and is treated as an outside
			// target, leaving finishing false.
			final String p=intent.getComponent().getClassName();
			// In-app targets keep finishing false only under the ad package.
			// startActivityForResult also accepts com.torberix.ggm.ad, but this method does not.
			if(p.contains("com.torberix")) {
				if (p.contains("com.torberix.ad")) {
					finishing = false;
				} else {
					finishing = true;
				}
			} else {
				finishing = false;
			}
		} catch (Exception e) {
			finishing = false;
		}
		super.startActivity(intent);
	}
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		try {
			final String p=intent.getComponent().getClassName();
			if(p.contains("com.torberix")) {
				if (p.contains("com.torberix.ad") || p.contains("com.torberix.ggm.ad")) {
					finishing = false;
				} else {
					finishing = true;
				}
			} else {
				finishing = false;
			}
		} catch (Exception e) {
			finishing = false;
		}
		super.startActivityForResult(intent, requestCode);
	}
}
