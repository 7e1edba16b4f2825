/*
 * Drives the font screen and a background slot to their file explorers, picks a file written into
 * the storage root, and checks both the saved preference and what AppSettings exposes after
 * SavedSettingsTest.reload. pick carries the explorer's result back to the opening screen by hand
 * with receiveResult, because each activity here is built on its own and nothing else passes the
 * result between them. file writes under AppSettings.sdcardRoot, which the @Before method
 * redirects, so files must only be written after that setup.
 */
package com.torberix.config;

import static com.torberix.config.Prefs.open;
import static com.torberix.config.Prefs.rowOf;
import static com.torberix.config.Prefs.tap;
import static com.torberix.config.Prefs.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;

import com.aareades.R;
import com.torberix.AareadApp;
import com.torberix.download.BookFileUtil;
import com.torberix.vipimage.AppSettings;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A font or background picture picked in its explorer reaches the key its settings screen and AppSettings read. */
@RunWith(RobolectricTestRunner.class)
public class PickedFilesTest {
	FontSettingActivity font;

	@Before
	public void openFontSettings() {
		((AareadApp) RuntimeEnvironment.getApplication()).ensureInit();
		// The explorers start at sdcardRoot, which keeps its device default once aaRead exists: point it at
		// Robolectric's external storage so that nothing is written to the machine's /sdcard.
		AppSettings.sdcardRoot = Environment.getExternalStorageDirectory().getPath() + "/";
		// Every test starts on Settings → font and layout, whose entries lead to both explorers.
		font = open(SettingsScreensTest.openSettingsScreen(), "configfont", FontSettingActivity.class);
	}

	/** Taps the file's row in the explorer and hands its answer back to the screen that opened it. */
	static void pick(Activity explorer, String name, Activity opener) {
		// The cast means pick only works with ListActivity explorers; any other activity throws
		// ClassCastException here.
		ListView rows = ((android.app.ListActivity) explorer).getListView();
		tapRow(rows, rowOf(rows, name));
		assertTrue(explorer.isFinishing());
		// receiveResult matches explorer.getIntent() against the opener's requests for a result to
		// find the request code, and then runs the opener's onActivityResult with the explorer's
		// code and data.
		shadowOf(opener).receiveResult(explorer.getIntent(), shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
		// Idling lets any work the result handler posted to the main looper finish before the
		// caller reads preferences.
		Prefs.idle();
	}

	static File file(String name) {
		File f = new File(AppSettings.sdcardRoot, name);
		// A one-character body is enough, because files are found by name; the sort test writes
		// its own bodies of different sizes.
		BookFileUtil.writeNativeFile("x", f.getPath());
		return f;
	}

	@Test
	public void pickedFontIsTheOneTheReaderLoads() {
		File ttf = file("书宋.ttf");
		file("notes.txt");
		// useSdcardFont is tapped before fontpath, and the reload below checks that the flag was
		// saved as true.
		tap(font, "useSdcardFont");
		FontExplorer fonts = open(font, "fontpath", FontExplorer.class);
		ListView rows = fonts.getListView();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			assertTrue("only folders and fonts are listed", !Prefs.rowText(rows, i).contains("notes.txt"));
		}
		pick(fonts, ttf.getName(), font);
		// This is the raw key the screen saved. The reload that follows shows that
		// AppSettings.fontPath reads the same value.
		assertEquals(ttf.getPath(), SavedSettingsTest.prefs("aareaderconfig").getString("fontpath", null));
		SavedSettingsTest.reload();
		assertTrue(AppSettings.useSdcardFont);
		assertEquals(ttf.getPath(), AppSettings.fontPath);
	}

	@Test
	public void pickedPictureBecomesTheBackgroundOfItsSlot() {
		File png = file("纸.png");
		// Slot 1's screen writes to bgconfig1, which is where imagepath is checked below.
		BgModeConfigActivity slot = open(open(font, "configback", BgConfigActivity.class), "bgmode1", BgModeConfigActivity.class);
		tap(slot, "issdcardimage");
		ImgExplorer pictures = open(slot, "imagepath", ImgExplorer.class);
		pick(pictures, png.getName(), slot);
		assertEquals(png.getPath(), SavedSettingsTest.prefs("bgconfig1").getString("imagepath", null));
		SavedSettingsTest.reload();
		// bgMode is 1 without any change in this test, so the isBgImage and bgImagePath values
		// asserted next are those of the slot just edited.
		assertEquals(1, AppSettings.bgMode);
		assertTrue(AppSettings.isBgImage);
		assertEquals(png.getPath(), AppSettings.bgImagePath);
	}

	@Test
	public void picturesSortBySizeFromTheSortButton() {
		// a.png gets the longer body, so name order (a before b) and size order (b before a)
		// disagree, and the assertions can tell which sort is in effect.
		BookFileUtil.writeNativeFile("a much larger picture file", new File(AppSettings.sdcardRoot, "a.png").getPath());
		BookFileUtil.writeNativeFile("b", new File(AppSettings.sdcardRoot, "b.png").getPath());
		BgModeConfigActivity slot = open(open(font, "configback", BgConfigActivity.class), "bgmode2", BgModeConfigActivity.class);
		tap(slot, "issdcardimage");
		ImgExplorer pictures = open(slot, "imagepath", ImgExplorer.class);
		ListView rows = pictures.getListView();
		assertTrue("by name first", rowOf(rows, "a.png") < rowOf(rows, "b.png"));
		// rows is not fetched again after the sort, so the new order must show in the same
		// ListView.
		pictures.findViewById(R.id.de).performClick();
		SavedSettingsTest.choose("大小");
		assertTrue("then the smaller first", rowOf(rows, "b.png") < rowOf(rows, "a.png"));
	}
}
