/*
 * Walks from the top Settings screen through every entry that starts another screen. It checks the
 * class that starts and, for the six background slots, the extra and the preferences file each
 * slot gets. Other tests restore the e-ink entries, pick the launcher icon and orientation on the
 * app screen, and tap exit. openSettingsScreen is also the starting point the other settings tests
 * in this package use, after ensureInit.
 */
package com.torberix.config;

import static com.torberix.config.Prefs.idle;
import static com.torberix.config.Prefs.open;
import static com.torberix.config.Prefs.rowOf;
import static com.torberix.config.Prefs.tap;
import static com.torberix.config.Prefs.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.aareades.R;

import com.torberix.AareadApp;
import com.torberix.BakupActivity;
import com.torberix.MsgActivity;
import com.torberix.style.StyleManageActivity;
import com.torberix.util.DeviceUtil;
import com.torberix.vipimage.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Every settings screen opens from the entry a user taps to reach it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
	SettingActivity settings;

	/** The start-up work the loading screen does, then Settings opened with the Intent the main screen's settings button builds. */
	@Before
	public void openSettings() {
		((AareadApp) RuntimeEnvironment.getApplication()).ensureInit();
		settings = openSettingsScreen();
	}

	static SettingActivity openSettingsScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
		// An empty Bundle is attached, so getExtras on the screen's Intent returns a Bundle rather
		// than null.
		intent.putExtras(new Bundle());
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	@Test
	public void eachScreenOpensFromItsEntry() {
		// Each open both taps the entry and builds the screen it started, and fails if a different
		// class was started.
		open(settings, "configapp", AppConfigActivity.class);
		open(settings, "stylepath", StyleManageActivity.class);
		// MsgActivity and BakupActivity are only checked by class name; they are not started.
		tap(settings, "configmsg");
		assertEquals(MsgActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		tap(settings, "backbook");
		assertEquals(BakupActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		FontSettingActivity font = open(settings, "configfont", FontSettingActivity.class);
		FontExplorer fonts = open(font, "fontpath", FontExplorer.class);
		// The font explorer receives its starting folder under filepath.
		assertNotNull(fonts.getIntent().getStringExtra("filepath"));
		open(font, "configread", ReadConfigActivity.class);
		NetButtonConfigActivity net = open(font, "confignetmenu", NetButtonConfigActivity.class);
		open(net, "configsort", SortNetButtonActivity.class);
		LocButtonConfigActivity loc = open(font, "configlocalmenu", LocButtonConfigActivity.class);
		open(loc, "configsortloc", SortLocButtonActivity.class);

		BgConfigActivity bg = open(font, "configback", BgConfigActivity.class);
		// For each of slots 1 to 6, the number travels as the string extra bgmode and the screen
		// stores into bgconfigN. For example, bgmode3 opens a screen backed by bgconfig3.
		for (int mode = 1; mode <= 6; mode++) {
			BgModeConfigActivity slot = open(bg, "bgmode" + mode, BgModeConfigActivity.class);
			assertEquals(String.valueOf(mode), slot.getIntent().getStringExtra("bgmode"));
			assertEquals("bgconfig" + mode, slot.getPreferenceManager().getSharedPreferencesName());
		}
	}

	@Test
	public void theEinkEntryIsLeftOutOnADeviceWithoutEink() {
		// Robolectric reports no e-ink device, so the list is built without that entry.
		assertFalse(DeviceUtil.isEinkDevice);
		ListAdapter rows = settings.getListView().getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Every item is cast to Preference, so a row that is not a Preference would throw
			// ClassCastException.
			assertNotEquals("elinkset", ((Preference) rows.getItem(i)).getKey());
		}
	}

	/** The suite is no e-ink device, so the entry is put back from R.xml.a as an e-ink device keeps it. */
	@Test
	public void einkEntryOpensTheSettingsTheReadersFollow() {
		// The resource's entries are added to the screen again, and idle lets the list refresh
		// before the lookups.
		settings.addPreferencesFromResource(R.xml.a);
		idle();
		PreferenceScreen eink = (PreferenceScreen) settings.findPreference("elinkset");
		for (String key : new String[] { "useelink", "changeeinkkey", "forcenook", "boyueStatus", "updMode", "updInterval" }) {
			assertNotNull(key, eink.findPreference(key));
		}
		tap(settings, "elinkset");
		// Tapping a PreferenceScreen entry opens it as a dialog, and its rows live in that
		// dialog's list.
		ListView list = (ListView) eink.getDialog().findViewById(android.R.id.list);
		tapRow(list, rowOf(list, "交换翻页键"));
		// Rows are found by their labels. The second tap opens a dialog whose third child is a
		// SeekBar, which is then set to 25.
		tapRow(list, rowOf(list, "全刷间隔"));
		((SeekBar) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(2)).setProgress(25);
		// No OK button is pressed, so the reload shows that the SeekBar change alone was saved.
		SavedSettingsTest.reload();
		assertTrue(AppSettings.isChangeEinkKey);
		assertEquals(25, AppSettings.updInterval);
	}

	@Test
	public void exitEntryTellsTheCallerToQuit() {
		tap(settings, "doexit");
		// The raw result code 888 is what the caller receives.
		assertEquals(888, shadowOf(settings).getResultCode());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void appSettingsSwitchTheLauncherIconAndLockTheOrientation() {
		AppConfigActivity app = open(settings, "configapp", AppConfigActivity.class);
		tap(app, "appicon");
		// Choosing this label is expected to enable the com.torberix.EinkActivity component and
		// disable com.torberix.RSplashActivity, as the next two checks assert.
		SavedSettingsTest.choose("墨水屏图标");
		PackageManager pm = app.getPackageManager();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				pm.getComponentEnabledSetting(new ComponentName(app, "com.torberix.EinkActivity")));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				pm.getComponentEnabledSetting(new ComponentName(app, "com.torberix.RSplashActivity")));

		tap(app, "screendir");
		SavedSettingsTest.choose("横屏");
		// The new orientation applies to the open screen at once, and the reload below maps the
		// same choice to screenDir 2.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.getRequestedOrientation());
		AppSettings.loadAllPreferences(app);
		assertEquals(2, AppSettings.screenDir);
	}
}
