package com.torberix.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.aareades.R;
import com.torberix.AareadApp;
import com.torberix.LoginMainActivity;
import com.torberix.StartTest;
import com.torberix.config.SettingActivity;
import com.torberix.util.DeviceUtil;
import com.torberix.vipimage.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** On an e-ink device the first start chooses the e-ink style, and the screens show it. */
@RunWith(RobolectricTestRunner.class)
// its own sandbox (one more instrumented package), so that DeviceUtil reads this device's model afresh
@Config(application = EinkStyleTest.EinkDevice.class, instrumentedPackages = "com.torberix.util")
public class EinkStyleTest {
	/** The app on a device that DeviceUtil takes for e-ink: the model is set before DeviceUtil is first read. */
	public static class EinkDevice extends AareadApp {
		@Override
		public void onCreate() {
			ShadowBuild.setModel("NOOK");
			super.onCreate();
		}
	}

	@Test
	public void theFirstStartChoosesTheEinkStyleThatTheScreensRead() throws Exception {
		LoginMainActivity main = StartTest.startMainScreen();
		assertTrue(DeviceUtil.isEinkDevice);
		assertEquals("style/eink", AppSettings.styleDir);
		AbsListView history = StartTest.openTab(main, R.id.eh, 1);
		ViewGroup tile = (ViewGroup) history.getAdapter().getView(0, null, history);
		assertEquals("the tile title is black on the light grey tile", 0xFF000000, ((TextView) tile.findViewById(1)).getCurrentTextColor());
		GradientDrawable badge = (GradientDrawable) tile.getChildAt(2).getBackground();
		assertEquals("the unread badge is black", 0xFF000000, badge.getColor().getDefaultColor());

		SettingActivity settings = StyleImportTest.openSettings();
		assertEquals("the settings screen is white", 0xFFFFFFFF, StyleImportTest.backgroundColor(settings));
	}
}
