/*
 * Each test changes a setting through the screens and dialogs a user would use. It then reads the
 * SharedPreferences file the setting should land in, and calls reload so that the static
 * AppSettings fields reflect it. The other settings tests also use prefs, reload and choose.
 * choose only works after a tap has opened a list dialog, because it takes the newest dialog
 * Robolectric has recorded.
 */
package com.torberix.config;

import static com.torberix.config.Prefs.idle;
import static com.torberix.config.Prefs.open;
import static com.torberix.config.Prefs.row;
import static com.torberix.config.Prefs.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;

import com.aareades.R;
import com.torberix.AareadApp;
import com.torberix.vipimage.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A setting changed on its screen is saved under the key and type AppSettings reads, and the values the
 * readers take from AppSettings change once the settings are loaded again.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedSettingsTest {
	FontSettingActivity font;

	/** Settings → font and layout, the screen the readers' settings button also opens. */
	@Before
	public void openFontSettings() {
		((AareadApp) RuntimeEnvironment.getApplication()).ensureInit();
		// The configfont entry on the top Settings screen leads here.
		font = open(SettingsScreensTest.openSettingsScreen(), "configfont", FontSettingActivity.class);
	}

	static SharedPreferences prefs(String name) {
		// Asking for the same name the app uses gives the same preferences, so values the screens
		// write are visible here straight away.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	static void reload() {
		// AppSettings keeps its settings in static fields; this reloads them from the app's
		// preferences so that assertions see the values just saved.
		AppSettings.loadAllPreferences(RuntimeEnvironment.getApplication());
	}

	/** Picks the entry with this text in the list dialog a ListPreference opens. */
	static void choose(String entry) {
		// The newest dialog is taken to be the one the last tap opened.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = dialog.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Entries are matched by their label text, not by their stored value. For example,
			// 上下点击 is chosen by its label and saved as "3".
			if (entry.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				// The position is passed as the item id as well.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no entry " + entry);
	}

	@Test
	public void fontSizePlusButtonStepsTheSavedSize() {
		// fontScale is stored as a string, so it is parsed here. The empty default makes a missing
		// key throw NumberFormatException.
		float before = Float.parseFloat(prefs("aareaderconfig").getString("fontScale", ""));
		// The click goes to view d0 inside the fontScale row, as the list builds that row.
		row(font, "fontScale").findViewById(R.id.d0).performClick();
		idle();
		float saved = Float.parseFloat(prefs("aareaderconfig").getString("fontScale", ""));
		// One click adds 0.1, so a saved 1.0 becomes 1.1. The comparison allows 0.001 to absorb
		// float rounding.
		assertEquals(before + 0.1f, saved, 0.001f);
		reload();
		assertEquals(saved, AppSettings.fontScale, 0.001f);
	}

	@Test
	public void pageTurnModeChosenFromReadingSettings() {
		ReadConfigActivity read = open(font, "configread", ReadConfigActivity.class);
		tap(read, "tunpagemode");
		choose("上下点击");
		// The chosen label is stored as the string "3", and the reload turns it into the int
		// tunPageMode.
		assertEquals("3", prefs("aareaderconfig").getString("tunpagemode", null));
		reload();
		assertEquals(3, AppSettings.tunPageMode);
	}

	@Test
	public void backgroundModeChosenAndItsSlotEditedAndReset() {
		BgConfigActivity bg = open(font, "configback", BgConfigActivity.class);
		tap(bg, "bgmode");
		// The entry is looked up by the app's own string a3, so the test follows whatever text
		// that resource holds.
		choose(RuntimeEnvironment.getApplication().getString(R.string.a3));
		assertEquals("5", prefs("aareaderconfig").getString("bgmode", null));
		reload();
		assertEquals(5, AppSettings.bgMode);
		// These colours come from slot 5's values after the reload; the slot has not been edited
		// at this point.
		assertEquals(Color.parseColor("#FF232323"), AppSettings.bgColorIndex);
		assertEquals(Color.parseColor("#FFfffff0"), AppSettings.textColor);
		assertFalse("mode 5 sets its own brightness", AppSettings.isSysLight);

		BgModeConfigActivity slot = open(bg, "bgmode5", BgModeConfigActivity.class);
		// One tap flips usemelight in bgconfig5. Reading it with a default of true makes a missing
		// key fail.
		tap(slot, "usemelight");
		assertFalse(prefs("bgconfig5").getBoolean("usemelight", true));
		reload();
		assertTrue("the slot now follows the system brightness", AppSettings.isSysLight);

		// The reset finishes the slot screen, so nothing else is tapped on it afterwards.
		tap(slot, "bgdefault");
		assertTrue(slot.isFinishing());
		reload();
		assertFalse(AppSettings.isSysLight);
		// The reset gives the slot's own defaults, those a fresh slot reads.
		assertEquals(40, prefs("bgconfig5").getInt("lightset", 0));
		assertTrue(prefs("bgconfig5").getBoolean("usedb", false));
		assertEquals(80, prefs("bgconfig5").getInt("dbval", 0));
	}

	@Test
	public void slotColourTypedInThePickerAndANameCutToTwoCharacters() {
		BgConfigActivity bg = open(font, "configback", BgConfigActivity.class);
		BgModeConfigActivity slot = open(bg, "bgmode1", BgModeConfigActivity.class);
		// The colour is typed into view cx and view cw is clicked before OK is pressed. The file
		// is only checked after OK.
		tap(slot, "colorback");
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) picker.findViewById(R.id.cx)).setText("#FF336699");
		picker.findViewById(R.id.cw).performClick();
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// 0xFF336699 is the int that the typed text #FF336699 gives as an ARGB colour, and that
		// int is what the file holds.
		assertEquals(0xFF336699, prefs("bgconfig1").getInt("colorback", 0));
		reload();
		assertEquals(0xFF336699, AppSettings.bgColorIndex);

		tap(slot, "bgmodename");
		AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(android.R.id.edit)).setText("晨光微亮");
		// Pressing OK saves only the first two characters: 晨光微亮 is stored as 晨光.
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("晨光", prefs("bgconfig1").getString("bgmodename", null));
		assertEquals("晨光", AppSettings.getBgItem(1, slot).modeName);
	}

	@Test
	public void aNewBuiltInPictureShowsInThePreview() throws Exception {
		BgModeConfigActivity slot = open(open(font, "configback", BgConfigActivity.class), "bgmode1", BgModeConfigActivity.class);
		com.torberix.vipimage.CommBookView view = (com.torberix.vipimage.CommBookView) slot.findViewById(R.id.dk);
		// backgroundBitmap is a private field of PageEventSwitch, read by reflection. get throws
		// if the preview view is not a PageEventSwitch.
		java.lang.reflect.Field shown = com.torberix.vipimage.PageEventSwitch.class.getDeclaredField("backgroundBitmap");
		shown.setAccessible(true);
		Object before = shown.get(view);
		assertTrue(before != null);
		tap(slot, "imageindex");
		choose("图片二");
		// Only object identity is compared: choosing 图片二 must leave a different, non-null bitmap
		// in place. Pixels are not compared.
		assertTrue(shown.get(view) != null && shown.get(view) != before);
	}
}
