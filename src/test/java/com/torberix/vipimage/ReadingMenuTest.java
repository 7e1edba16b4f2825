/*
 * Drives the reading menu of a three-chapter text book under Robolectric, with 60 lines per
 * chapter, opened at chapter index 1. The test taps grid items and panel controls, then checks the
 * reader's state, its saved preferences and the activities it starts. Each test begins in
 * openSecondChapter, which binds the download service, writes the book folder and opens the reader
 * through ReaderBooks. tap opens the menu only when it is closed, finds the item by its shown
 * title and lets the reader's threads settle. AppSettings fields and
 * VipImageActivity.currentposition are static, so the values read there are whatever the reader
 * last set.
 */
package com.torberix.vipimage;

import static com.torberix.vipimage.ReaderBooks.line;
import static com.torberix.vipimage.ReaderBooks.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.aareades.R;
import com.torberix.AareadApp;
import com.torberix.download.BookFileUtil;
import com.torberix.his.BookHis;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The reading menu of a text book: each item shows its title and does what it names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadingMenuTest {
	/**
	 * The reader opened in openSecondChapter; every test drives and inspects this one instance.
	 */
	VipImageActivity reader;

	/**
	 * Runs before every test, so each one starts on chapter index 1, the chapter saveBook names
	 * 第2章.
	 */
	@Before
	public void openSecondChapter() throws Exception {
		// Bound first so that the download service's binder is handed over when the reader binds
		// to it.
		ReaderBooks.connectDownloadService();
		ReaderBooks.textBook("menu", "http://example.com/menu", 3, 60);
		// Position is the zero-based chapter index; open returns once the first page has text.
		reader = ReaderBooks.open(ReaderBooks.fromChapterScreen("menu", 1));
	}

	/**
	 * Resolves a string resource through AareadApp, so expected titles follow whatever resources
	 * the test runs with.
	 */
	static String text(int id) {
		return AareadApp.getResourceText(id);
	}

	/** Opens the menu and taps the grid item that shows the given title. */
	void tap(int title) throws Exception {
		// The menu is reopened only when closed, so a tap that left the menu up is followed by a
		// tap on the same popup.
		if (reader.pop == null || !reader.pop.isShowing()) {
			reader.showPopuMenu();
		}
		GridView grid = (GridView) reader.pop.getContentView().findViewById(R.id.g6);
		// Matching by shown title rather than by position keeps callers independent of item order.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			if (((TextView) item.findViewById(R.id.ah)).getText().toString().equals(text(title))) {
				// Position and id are both passed as i; the settle afterwards lets the reader lay
				// out any new page before the caller inspects it.
				grid.performItemClick(item, i, i);
				ReaderBooks.settle();
				return;
			}
		}
		// Reached only when no item's title matches, which names the missing title in the failure.
		throw new AssertionError("no menu item " + text(title));
	}

	@Test
	public void itemsShowTheirTitles() throws Exception {
		reader.showPopuMenu();
		GridView grid = (GridView) reader.pop.getContentView().findViewById(R.id.g6);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			shown.append(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.ah)).getText()).append(' ');
		}
		StringBuilder expected = new StringBuilder();
		// The expected grid order, one string resource per item, used as the ids stand.
		for (int id : new int[] { R.string.ql, R.string.qj, R.string.qw, R.string.qs, R.string.qq, R.string.qr, R.string.qm,
				R.string.qt, R.string.qk, R.string.qp }) {
			expected.append(text(id)).append(' ');
		}
		assertEquals(expected.toString(), shown.toString());
	}

	@Test
	public void zoomChangesAndKeepsTheFontScale() throws Exception {
		float scale = AppSettings.fontScale;
		tap(R.string.qj);
		assertEquals(scale + 0.2f, AppSettings.fontScale, 0.001f);
		assertEquals(String.valueOf(AppSettings.fontScale),
				reader.getSharedPreferences("aareaderconfig", 0).getString("fontScale", null));
		tap(R.string.ql);
		assertEquals(scale, AppSettings.fontScale, 0.001f);
	}

	@Test
	public void nextAndPreviousOpenTheNeighbourChapters() throws Exception {
		tap(R.string.qq);
		assertEquals(2, VipImageActivity.currentposition);
		assertTrue(page(reader), page(reader).contains(line(3, 0)));
		tap(R.string.qs);
		assertEquals(1, VipImageActivity.currentposition);
		assertTrue(page(reader), page(reader).contains(line(2, 0)));
	}

	@Test
	public void bookmarkSavesTheChapterAndPlace() throws Exception {
		tap(R.string.qm);
		ArrayList marks = new ArrayList();
		BookFileUtil.loadFavorites(marks);
		BookHis mark = (BookHis) marks.get(0);
		assertEquals("menu", mark.title);
		assertEquals("1", mark.index);
		assertEquals("第2章", mark.chapter);
	}

	@Test
	public void progressShowsThePanelAndGoMovesThere() throws Exception {
		tap(R.string.qt);
		View menu = reader.pop.getContentView();
		assertEquals(View.GONE, menu.findViewById(R.id.g6).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.g7).getVisibility());
		((EditText) menu.findViewById(R.id.g8)).setText("50");
		menu.findViewById(R.id.g9).performClick();
		ReaderBooks.settle();
		String half = page(reader);
		assertTrue(half, half.contains(line(2, 30)) || half.contains(line(2, 29)) || half.contains(line(2, 31)));
		// The box is filled with two decimals, which go reads too.
		((EditText) menu.findViewById(R.id.g8)).setText("10.00");
		menu.findViewById(R.id.g9).performClick();
		ReaderBooks.settle();
		String tenth = page(reader);
		assertTrue(tenth, tenth.contains(line(2, 6)) || tenth.contains(line(2, 5)) || tenth.contains(line(2, 7)));
	}

	@Test
	public void shareSendsThePageTextAndPicture() throws Exception {
		tap(R.string.qw);
		AlertDialog box = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(page(reader), ((EditText) box.findViewById(R.id.hb)).getText().toString());
		box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ReaderBooks.settle();
		Intent chooser = shadowOf(reader).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals(page(reader), send.getStringExtra(Intent.EXTRA_TEXT));
		ArrayList<android.net.Uri> pictures = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertTrue(pictures.toString(), new java.io.File(pictures.get(0).getPath()).length() > 0);
	}

	@Test
	public void backToListReturnsTheChapterToTheCaller() throws Exception {
		tap(R.string.qk);
		assertTrue(reader.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
		assertEquals(1, shadowOf(reader).getResultIntent().getIntExtra("RetPosition", -1));
	}

	@Test
	public void panelBackgroundBrightnessContrastAndDirectionAreKept() throws Exception {
		reader.showPopuMenu();
		View menu = reader.pop.getContentView();
		menu.findViewById(R.id.bq).performClick();
		assertEquals("3", reader.getSharedPreferences("aareaderconfig", 0).getString("bgmode", null));
		assertEquals(3, AppSettings.bgMode);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.bu).getVisibility());
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.bl).getVisibility());
		assertEquals(((TextView) menu.findViewById(R.id.bq)).getText(), ((TextView) menu.findViewById(R.id.c9)).getText());

		// Preferences named after the chosen mode, 3, hold that mode's brightness and contrast
		// choices.
		android.content.SharedPreferences slot = reader.getSharedPreferences("bgconfig3", 0);
		((android.widget.CheckBox) menu.findViewById(R.id.bz)).setChecked(true);
		assertTrue(slot.getBoolean("usemelight", false));
		int light = ((android.widget.SeekBar) menu.findViewById(R.id.c2)).getProgress();
		// The click is expected to raise the level by one from the bar's current progress, e.g. 40
		// becomes 41, both in lightset and in AppSettings.brightnessPercent.
		menu.findViewById(R.id.c3).performClick();
		assertEquals(light + 1, slot.getInt("lightset", -1));
		assertEquals(light + 1, AppSettings.brightnessPercent);

		((android.widget.CheckBox) menu.findViewById(R.id.c5)).setChecked(true);
		assertTrue(slot.getBoolean("usedb", false));
		// A drag of the contrast bar to 80, as a user's touch reports it.
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.widget.ProgressBar.class, menu.findViewById(R.id.c7), "setProgressInternal",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 80),
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true),
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false));
		// setProgressInternal is reached by reflection to pass fromUser true, which the public
		// setProgress passes as false.
		assertEquals(80, slot.getInt("dbval", -1));

		// Direction cycles through three values: each click advances it modulo 3, e.g. 2 becomes
		// 0. The stored value, the button label and the requested orientation all follow that same
		// index.
		int dir = AppSettings.screenDir;
		menu.findViewById(R.id.g2).performClick();
		assertEquals(String.valueOf((dir + 1) % 3), reader.getSharedPreferences("aareaderconfig", 0).getString("screendir", null));
		int[] labels = { R.string.my, R.string.mz, R.string.n0 };
		assertEquals(text(labels[(dir + 1) % 3]), ((TextView) menu.findViewById(R.id.g2)).getText().toString());
		// Index 0 gives sensor, 1 portrait and 2 landscape, in the same order as the labels my, mz
		// and n0.
		int[] turns = { android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR, android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
				android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE };
		assertEquals(turns[(dir + 1) % 3], reader.getRequestedOrientation());
	}

	@Test
	public void panelButtonsOpenTheFontBackgroundAndSystemSettings() throws Exception {
		String[] screens = { com.torberix.config.FontSettingActivity.class.getName(), com.torberix.config.BgModeConfigActivity.class.getName(),
				com.torberix.config.SettingActivity.class.getName() };
		int[] buttons = { R.id.ca, R.id.c_, R.id.g3 };
		for (int i = 0; i < buttons.length; i++) {
			reader.showPopuMenu();
			reader.pop.getContentView().findViewById(buttons[i]).performClick();
			org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
			assertEquals(screens[i], started.intent.getComponent().getClassName());
			assertEquals(8, started.requestCode);
		}
		// The settings button shows as the selected one of the bottom buttons.
		assertTrue(reader.pop.getContentView().findViewById(R.id.g3).isSelected());
	}

	@Test
	public void returningFromTheFontSettingsLaysThePageOutAnew() throws Exception {
		String before = page(reader);
		reader.showPopuMenu();
		reader.pop.getContentView().findViewById(R.id.ca).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult font = shadowOf(reader).getNextStartedActivityForResult();
		ReaderBooks.controller.pause().stop();
		// The font screen stores a larger text size and returns.
		reader.getSharedPreferences("aareaderconfig", 0).edit().putString("fontScale", String.valueOf(AppSettings.fontScale * 1.5f)).commit();
		// Delivers the result for the recorded request between stop and restart, the order in
		// which a returning screen hands it back.
		shadowOf(reader).receiveResult(font.intent, Activity.RESULT_OK, new Intent());
		ReaderBooks.controller.restart().resume();
		String after = ReaderBooks.nextPageText(reader, before);
		// Larger text from the same place: the page starts where it did and holds less.
		assertTrue(after, after.startsWith(before.substring(0, 12)));
		assertTrue(after.length() < before.length());
	}
}
