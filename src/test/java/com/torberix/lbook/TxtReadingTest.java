/*
 * Drives the TXT reader end to end under Robolectric: each test writes a five-chapter book through
 * LocalBooks, opens TxtBookActivity from an Intent, acts on it with keys, touches, menu items or
 * child screens, and then waits for the page text to change before asserting. Child screens such
 * as the file explorer, the chapter list and the mark list are built as separate activities. Their
 * results are handed back by pausing the caller, delivering the result and resuming it. Many
 * checks read static AppSettings fields and shared preferences that outlive one activity, so a
 * test records a starting value before it changes one.
 */
package com.torberix.lbook;

import static com.torberix.lbook.LocalBooks.line;
import static com.torberix.lbook.LocalBooks.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.aareades.R;
import com.torberix.LoginMainActivity;
import com.torberix.vipimage.AppSettings;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Reading a local TXT book: picked from the main screen's local-files button, paged, jumped, marked, reopened. */
@RunWith(RobolectricTestRunner.class)
public class TxtReadingTest {
	/**
	 * Only a down event is sent, straight to onKeyDown and not through dispatch, so the reader's
	 * own key handling is what turns the page.
	 */
	static void key(TxtBookActivity reader, int code) {
		reader.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	/**
	 * GBK with no byte order mark leaves the reader to tell the charset from the bytes alone,
	 * which is why LocalBooks.line varies its sentences.
	 */
	@Test
	public void localFilesButtonOpensAGbkTxtWhoseKeysTurnPages() throws Exception {
		File txt = LocalBooks.writeTxt(LocalBooks.sdcard("红楼.txt"), "GBK", new byte[0]);
		// startMainScreen takes no parameters, so an empty type array finds it; it is static, so
		// no receiver is needed.
		LoginMainActivity main = (LoginMainActivity) LocalBooks.start("startMainScreen", new Class[0]);
		// The explorer starts at the device's storage root: here Robolectric's external storage folder.
		com.torberix.vipimage.AppSettings.sdcardRoot = txt.getParent() + "/";
		main.findViewById(R.id.a_).performClick();
		// Taking the request removes it from the shadow's queue, so later calls see only newer
		// requests.
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(18, pick.requestCode);

		TxtExplorer explorer = Robolectric.buildActivity(TxtExplorer.class, pick.intent).setup().get();
		LocalBooks.tapFile(explorer.getListView(), txt.getName());
		// The tap alone is expected to both set the result and finish the explorer.
		assertTrue(explorer.isFinishing());
		// As the system does, the result arrives between pause and resume; the main screen reacts
		// by starting the reader, whose Intent is then taken from the started-activity queue.
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(main);
		shadowOf(main).receiveResult(pick.intent, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
		instrumentation.callActivityOnResume(main);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(TxtBookActivity.class.getName(), open.getComponent().getClassName());

		TxtBookActivity reader = LocalBooks.openReader(open);
		String first = page(reader);
		assertTrue(first, first.contains("标题1") && first.contains(line(1, 0)));
		key(reader, KeyEvent.KEYCODE_PAGE_DOWN);
		String second = LocalBooks.nextPage(reader, first);
		assertFalse(second, second.contains(line(1, 0)));
		assertTrue(second, second.contains("段落1-"));
		key(reader, KeyEvent.KEYCODE_PAGE_UP);
		// Paging up must give back exactly the first page's text.
		assertEquals(first, LocalBooks.nextPage(reader, second));

		// Volume keys page too, and so does a tap on the right of the page.
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		// Volume down is expected to give the same second page as page down did.
		assertEquals(second, LocalBooks.nextPage(reader, first));
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(first, LocalBooks.nextPage(reader, second));
		// The fractions put the tap at 90% of the width and 80% of the height, near the right
		// edge.
		tap(reader.bookView, 0.9f, 0.8f);
		assertEquals(second, LocalBooks.nextPage(reader, first));
	}

	/**
	 * Scales the fractions to pixels, for example 0.9 of a 480-pixel width is x 432, and sends a
	 * down and an up at that point 50 ms apart.
	 */
	static void tap(android.view.View view, float x, float y) {
		long now = android.os.SystemClock.uptimeMillis();
		float px = view.getWidth() * x;
		float py = view.getHeight() * y;
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, px, py, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, px, py, 0));
	}

	/** Hands an activity's result back to the reader the way the system does: pause, result, resume. */
	static void answer(TxtBookActivity reader, ShadowActivity.IntentForResult request, Activity screen) {
		// Same pause, result, resume order as in the first test, so the reader's result handler
		// runs just as it would on a device.
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(reader);
		shadowOf(reader).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		instrumentation.callActivityOnResume(reader);
	}

	/**
	 * Request code 2 is expected for the chapter list, which gets one row per chapter.
	 */
	@Test
	public void chapterListAndSearchHitsMoveThePage() throws Exception {
		File txt = LocalBooks.writeTxt(LocalBooks.sdcard("西厢.txt"), "UTF-8", new byte[0]);
		TxtBookActivity reader = LocalBooks.openReader(LocalBooks.readerIntent(txt, 0));

		LocalBooks.tapMenu(reader, R.string.qp);
		ShadowActivity.IntentForResult toc = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(2, toc.requestCode);
		ChapterExplorerActivity chapters = Robolectric.buildActivity(ChapterExplorerActivity.class, toc.intent).setup().get();
		assertEquals(5, chapters.getListView().getAdapter().getCount());
		// Rows are zero-based, so row 2 is chapter 3.
		shadowOf(chapters.getListView()).performItemClick(2);
		// The page is read before the result arrives, so nextPage waits until the jump has
		// happened.
		String before = page(reader);
		answer(reader, toc, chapters);
		String third = LocalBooks.nextPage(reader, before);
		assertTrue(third, third.contains("标题3") && third.contains(line(3, 0)));

		// The menu's search item opens the search bar; the word is looked up from the top of the book.
		LocalBooks.tapMenu(reader, R.string.qv);
		// A search for the single character 宝 is expected to give the sh toast and no move.
		assertTrue(reader.findViewById(R.id.hw).isShown());
		((android.widget.EditText) reader.findViewById(R.id.hy)).setText("宝");
		reader.findViewById(R.id.hz).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals(reader.getString(R.string.sh), ShadowToast.getTextOfLatestToast());
		((android.widget.EditText) reader.findViewById(R.id.hy)).setText("宝藏");
		// The position goes back to 0 so that the search starts at the top of the book.
		reader.bookView.setposition(0);
		reader.findViewById(R.id.hz).performClick();
		String hit1 = LocalBooks.nextPage(reader, page(reader).contains(line(2, 5)) ? "" : page(reader));
		reader.findViewById(R.id.i2).performClick();
		String hit2 = LocalBooks.nextPage(reader, hit1);
		assertTrue(hit2, hit2.contains("段落4-7，宝藏"));
		reader.findViewById(R.id.i0).performClick();
		assertTrue(LocalBooks.nextPage(reader, hit2).contains("段落2-5，宝藏"));

		// The hit list names every hit; a tap on one moves there.
		reader.findViewById(R.id.i1).performClick();
		// i1 opens chapterDialog with one row per hit; writeTxt plants three hits.
		android.widget.ListView hits = (android.widget.ListView) reader.chapterDialog.findViewById(R.id.db);
		assertEquals(3, hits.getAdapter().getCount());
		String last = page(reader);
		shadowOf(hits).performItemClick(2);
		assertTrue(LocalBooks.nextPage(reader, last).contains("段落5-30，宝藏"));
		assertFalse(reader.chapterDialog.isShowing());
	}

	@Test
	public void aBookmarkAndTheSaveOnExitBothLeadBackToTheSamePage() throws Exception {
		// The file starts with FF FE, the UTF-16LE byte order mark, before the UTF-16LE text.
		File txt = LocalBooks.writeTxt(LocalBooks.sdcard("水浒.txt"), "UTF-16LE", new byte[] { (byte) 0xff, (byte) 0xfe });
		TxtBookActivity reader = LocalBooks.openReader(LocalBooks.readerIntent(txt, 0));
		String left = page(reader);
		// After three page-downs, "left" holds the fourth page and "at" is the reader's position
		// there. That position is above 0 because the reader has moved off the start.
		for (int i = 0; i < 3; i++) {
			key(reader, KeyEvent.KEYCODE_PAGE_DOWN);
			left = LocalBooks.nextPage(reader, left);
		}
		long at = reader.bookView.getposition();
		assertTrue(at > 0);

		// qm is expected to add a mark and show the rm toast; qo then opens the mark list with
		// request code 1.
		LocalBooks.tapMenu(reader, R.string.qm);
		assertEquals(reader.getString(R.string.rm), ShadowToast.getTextOfLatestToast());
		LocalBooks.tapMenu(reader, R.string.qo);
		ShadowActivity.IntentForResult marks = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(1, marks.requestCode);
		TxtMarkExplorer explorer = Robolectric.buildActivity(TxtMarkExplorer.class, marks.intent).setup().get();
		// The list holds just the mark added above.
		assertEquals(1, explorer.getListView().getAdapter().getCount());
		shadowOf(explorer.getListView()).performItemClick(0);
		// The tapped mark's result carries the same two extras that readerIntent builds, so a
		// fresh reader opened from them must show the same page.
		Intent mark = shadowOf(explorer).getResultIntent();
		assertEquals(txt.getPath(), mark.getStringExtra("txtpath"));
		assertEquals(at, mark.getLongExtra("position", -1));
		assertEquals(left, page(LocalBooks.openReader(LocalBooks.readerIntent(txt, at))));

		// Back asks for the book's name and keeps the place in fav.db.
		key(reader, KeyEvent.KEYCODE_BACK);
		// The name prompt may appear only after the looper runs, so the wait polls until the
		// latest dialog is an AlertDialog.
		LocalBooks.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LocalBooks.idleUntil(() -> reader.isFinishing());
		assertTrue(reader.isFinishing());
		// The saved entry is looked up by the book's path, and its position must equal "at".
		FavDatabase db = new FavDatabase(reader);
		FavItem saved = db.findByPath(txt.getPath());
		db.close();
		assertEquals(at, saved.position);
		assertEquals(left, page(LocalBooks.openReader(LocalBooks.readerIntent(txt, saved.position))));
	}

	/** Deleting a mark from the TXT bookmark list rewrites that list only: the downloaded books' bookmarks stay. */
	@Test
	public void deletingATxtMarkKeepsTheDownloadedBooksMarks() throws Exception {
		// Makes a downloaded book's bookmark: a folder named 甲 under aaReadPath and a favourites
		// list holding one BookHis with that title.
		new File(AppSettings.aaReadPath, "甲").mkdirs();
		com.torberix.his.BookHis bookMark = new com.torberix.his.BookHis(1);
		bookMark.title = "甲";
		java.util.ArrayList marks = new java.util.ArrayList();
		marks.add(bookMark);
		com.torberix.download.BookFileUtil.saveFavorites(marks);
		File txt = LocalBooks.writeTxt(LocalBooks.sdcard("书签.txt"), "UTF-8", new byte[0]);
		TxtBookActivity reader = LocalBooks.openReader(LocalBooks.readerIntent(txt, 0));
		LocalBooks.tapMenu(reader, R.string.qm);
		LocalBooks.tapMenu(reader, R.string.qo);
		TxtMarkExplorer explorer = Robolectric.buildActivity(TxtMarkExplorer.class, shadowOf(reader).getNextStartedActivityForResult().intent).setup().get();
		// The ac view in the first row is the delete control; the dialog's positive button
		// confirms the delete.
		explorer.getListView().getChildAt(0).findViewById(R.id.ac).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// The TXT mark list is empty afterwards, yet loading the favourites again still gives the
		// one downloaded-book mark.
		assertEquals(0, explorer.getListView().getAdapter().getCount());
		marks.clear();
		com.torberix.download.BookFileUtil.loadFavorites(marks);
		assertEquals(1, marks.size());
	}

	@Test
	public void readAloudFromTheMenuPausesWhileThePhoneRingsAndGoesOnAfterTheCall() throws Exception {
		File txt = LocalBooks.writeTxt(LocalBooks.sdcard("三国.txt"), "UTF-8", new byte[0]);
		TxtBookActivity reader = LocalBooks.openReader(LocalBooks.readerIntent(txt, 0));
		reader.showMenu();
		// g1 is expected to start the TTS data check, which is answered with CHECK_VOICE_DATA_PASS
		// in pause, result, resume order.
		reader.popupWindow.getContentView().findViewById(R.id.g1).performClick();
		ShadowActivity.IntentForResult check = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(reader);
		shadowOf(reader).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		instrumentation.callActivityOnResume(reader);
		// The reader creates its TextToSpeech once the check passes, and the test takes the last
		// one created.
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The stand-in engine finishes each utterance at once, so the states are checked before the looper runs on.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// After a successful init, reading aloud runs in autoMode 3, starting with the chapter 1
		// heading.
		assertTrue(AppSettings.isAutoRunning);
		assertEquals(3, AppSettings.autoMode);
		assertTrue(shadowOf(tts).getLastSpokenText(), shadowOf(tts).getLastSpokenText().contains("标题1"));

		TelephonyManager phone = (TelephonyManager) reader.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		// The asserts follow at once, so the reader's call listener must react inside
		// setCallState: ringing pauses reading and sets pausedByCall.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(AppSettings.isAutoRunning);
		assertTrue(reader.pausedByCall);
		// Back to idle, reading resumes in the same mode.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(AppSettings.isAutoRunning);
		assertEquals(3, AppSettings.autoMode);
	}

	/** The menu's other items: font smaller and larger, next and previous book of the folder, progress by percent, share, exit. */
	@Test
	public void menuItemsDoWhatTheirTitlesSay() throws Exception {
		// Two books in one folder give the reader a next and a previous book.
		File first = LocalBooks.writeTxt(LocalBooks.sdcard("shelf/a.txt"), "UTF-8", new byte[0]);
		File second = LocalBooks.writeTxt(LocalBooks.sdcard("shelf/b.txt"), "GBK", new byte[0]);
		TxtBookActivity reader = LocalBooks.openReader(LocalBooks.readerIntent(first, 0));
		// fontScale is static, so it is read first. One smaller step (ql) followed by one larger
		// step (qj) must restore it.
		float scale = AppSettings.fontScale;
		LocalBooks.tapMenu(reader, R.string.ql);
		assertTrue(AppSettings.fontScale < scale);
		LocalBooks.tapMenu(reader, R.string.qj);
		assertEquals(scale, AppSettings.fontScale, 0.001f);

		// qz is expected to switch to b.txt from its start; r0 goes back to a.txt.
		LocalBooks.tapMenu(reader, R.string.qz);
		LocalBooks.idleUntil(() -> second.getPath().equals(reader.txtPath) && page(reader).contains(line(1, 0)));
		assertEquals(second.getPath(), reader.txtPath);
		LocalBooks.tapMenu(reader, R.string.r0);
		LocalBooks.idleUntil(() -> first.getPath().equals(reader.txtPath));
		assertEquals(first.getPath(), reader.txtPath);

		// qt shows the progress panel g7. g8 takes a percent and g9 jumps.
		LocalBooks.tapMenu(reader, R.string.qt);
		android.view.View menu = reader.popupWindow.getContentView();
		assertTrue(menu.findViewById(R.id.g7).isShown());
		((android.widget.EditText) menu.findViewById(R.id.g8)).setText("50");
		String before = page(reader);
		menu.findViewById(R.id.g9).performClick();
		String middle = LocalBooks.nextPage(reader, before);
		// Five equal chapters put 50% at 2.5 chapters, which is inside chapter 3.
		assertTrue(middle, middle.contains("段落3-"));

		// The screen-direction button steps through its three directions and keeps the choice.
		reader.showMenu();
		// Each click steps screenDir modulo 3, for example 2 becomes 0. The new value is saved as
		// a string under "screendir", and the button shows my, mz or n0 by that index.
		android.widget.Button direction = (android.widget.Button) reader.popupWindow.getContentView().findViewById(R.id.g2);
		int dir = AppSettings.screenDir;
		direction.performClick();
		String next = String.valueOf((dir + 1) % 3);
		assertEquals(next, reader.getSharedPreferences("aareaderconfig", 0).getString("screendir", ""));
		assertEquals(reader.getString(new int[] { R.string.my, R.string.mz, R.string.n0 }[Integer.parseInt(next)]), direction.getText().toString());

		// The newest dialog need not be the share one, so every shown dialog is checked for one
		// that is showing and titled rt.
		LocalBooks.tapMenu(reader, R.string.qw);
		AlertDialog share = null;
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d instanceof AlertDialog && reader.getString(R.string.rt).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				share = (AlertDialog) d;
			}
		}
		assertTrue(share != null);
		// The share dialog is dismissed, so the exit prompt becomes the latest dialog.
		share.dismiss();
		// Exit, like Back, first asks for the name of a book not yet among the favourites.
		LocalBooks.tapMenu(reader, R.string.qu);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LocalBooks.idleUntil(() -> reader.isFinishing());
		assertTrue(reader.isFinishing());
	}

	/** A jump to 100% in the menu shows the book's last page of text, not its last paragraph on a blank page. */
	@Test
	public void aJumpTo100PercentShowsTheLastPage() throws Exception {
		File txt = LocalBooks.writeTxt(LocalBooks.sdcard("末页.txt"), "UTF-8", new byte[0]);
		TxtBookActivity reader = LocalBooks.openReader(LocalBooks.readerIntent(txt, 0));
		LocalBooks.tapMenu(reader, R.string.qt);
		android.view.View menu = reader.popupWindow.getContentView();
		((android.widget.EditText) menu.findViewById(R.id.g8)).setText("100");
		String before = page(reader);
		menu.findViewById(R.id.g9).performClick();
		String end = LocalBooks.nextPage(reader, before);
		assertTrue(end, end.contains(line(5, 38)) && end.contains(line(5, 39)));
	}

	@Test
	public void pagingOnPastTheEndOpensTheNextBookOfTheFolder() throws Exception {
		File first = LocalBooks.writeTxt(LocalBooks.sdcard("end/a.txt"), "UTF-8", new byte[0]);
		File second = LocalBooks.writeTxt(LocalBooks.sdcard("end/b.txt"), "UTF-8", new byte[0]);
		// A position 200 from the file's length starts the reader on a page holding the book's
		// last line.
		TxtBookActivity reader = LocalBooks.openReader(LocalBooks.readerIntent(first, first.length() - 200));
		assertTrue(page(reader), page(reader).contains(line(5, 39)));
		// Up to five page-downs are tried, each followed by a wait for the switch. The loop stops
		// as soon as b.txt is open.
		for (int i = 0; i < 5 && !second.getPath().equals(reader.txtPath); i++) {
			key(reader, KeyEvent.KEYCODE_PAGE_DOWN);
			LocalBooks.idleUntil(() -> second.getPath().equals(reader.txtPath));
		}
		assertEquals(second.getPath(), reader.txtPath);
		// The next book opens at its start.
		LocalBooks.idleUntil(() -> page(reader).contains(line(1, 0)));
		assertTrue(page(reader), page(reader).contains(line(1, 0)));
	}

	/** The history tab's chapters action (BookHisFragement.openTxt) opens the book with its chapter list over it. */
	@Test
	public void openingWithShowChapterBringsUpTheChapterList() throws Exception {
		File txt = LocalBooks.writeTxt(LocalBooks.sdcard("目录.txt"), "UTF-8", new byte[0]);
		// With "showchapter" set, the reader is expected to start the chapter list by itself once
		// it opens.
		TxtBookActivity reader = LocalBooks.openReader(LocalBooks.readerIntent(txt, 0).putExtra("showchapter", true));
		LocalBooks.idleUntil(() -> shadowOf(reader).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult toc = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(ChapterExplorerActivity.class.getName(), toc.intent.getComponent().getClassName());
	}

	/** Each of the six page-turn modes chosen in the menu is kept and turns the page forward and back. */
	@Test
	public void everyPageTurnModeTurnsThePage() throws Exception {
		File txt = LocalBooks.writeTxt(LocalBooks.sdcard("翻页.txt"), "UTF-8", new byte[0]);
		TxtBookActivity reader = LocalBooks.openReader(LocalBooks.readerIntent(txt, 0));
		// The six radio ids are in mode order 0 to 5. Each click is expected to save the mode
		// number as a string under "tunpagemode" and to set tunPageMode.
		int[] radios = { R.id.e4, R.id.e5, R.id.e6, R.id.e8, R.id.e9, R.id.e_ };
		for (int mode = 0; mode < radios.length; mode++) {
			reader.showMenu();
			reader.popupWindow.getContentView().findViewById(radios[mode]).performClick();
			assertEquals(String.valueOf(mode), reader.getSharedPreferences("aareaderconfig", 0).getString("tunpagemode", ""));
			assertEquals(mode, AppSettings.tunPageMode);
			String before = page(reader);
			key(reader, KeyEvent.KEYCODE_PAGE_DOWN);
			String after = LocalBooks.nextPage(reader, before);
			assertTrue("mode " + mode, !after.equals(before) && after.length() > 0);
			key(reader, KeyEvent.KEYCODE_PAGE_UP);
			// In every mode, a page down followed by a page up must give back the same page.
			assertEquals("mode " + mode, before, LocalBooks.nextPage(reader, after));
		}
	}

	/** The background panel's own-brightness box and its + button keep the brightness of the background mode and dim the window to it. */
	@Test
	public void ownBrightnessIsKeptPerBackgroundModeAndSetOnTheWindow() throws Exception {
		File txt = LocalBooks.writeTxt(LocalBooks.sdcard("亮度.txt"), "UTF-8", new byte[0]);
		TxtBookActivity reader = LocalBooks.openReader(LocalBooks.readerIntent(txt, 0));
		reader.showMenu();
		android.view.View menu = reader.popupWindow.getContentView();
		// fz is expected to show the panel holding the bz box, the c2 bar and the c3 button.
		menu.findViewById(R.id.fz).performClick();
		((android.widget.CheckBox) menu.findViewById(R.id.bz)).setChecked(true);
		// Brightness is kept per background mode, in a preferences file named "bgconfig" plus
		// bgMode.
		android.content.SharedPreferences mode = reader.getSharedPreferences("bgconfig" + AppSettings.bgMode, 0);
		assertTrue(mode.getBoolean("usemelight", false));
		int level = ((android.widget.SeekBar) menu.findViewById(R.id.c2)).getProgress();
		menu.findViewById(R.id.c3).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// c3 raises the level by one. For example, a progress of 40 saves 41 under "lightset" and
		// sets window brightness to 0.41.
		assertEquals(level + 1, mode.getInt("lightset", -1));
		assertEquals((level + 1) / 100f, reader.getWindow().getAttributes().screenBrightness, 0.01f);
		// Unticked, the system brightness applies again.
		((android.widget.CheckBox) menu.findViewById(R.id.bz)).setChecked(false);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// -1 is the window's no-override value, so the system brightness applies again.
		assertEquals(-1f, reader.getWindow().getAttributes().screenBrightness, 0f);
	}

	/**
	 * Builds a two-finger event with pointer ids 0 and 1, centred at x 200, y 300 and spread apart
	 * horizontally. A spread of 100 puts them at x 150 and 250.
	 */
	static android.view.MotionEvent twoFingers(int action, float spread) {
		android.view.MotionEvent.PointerProperties[] ids = new android.view.MotionEvent.PointerProperties[2];
		android.view.MotionEvent.PointerCoords[] at = new android.view.MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			ids[i] = new android.view.MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new android.view.MotionEvent.PointerCoords();
			at[i].x = 200 + (i == 0 ? -spread : spread) / 2;
			at[i].y = 300;
		}
		long now = android.os.SystemClock.uptimeMillis();
		return android.view.MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Spreading two fingers on the page enlarges the font and keeps the scale; pinching them shrinks it. */
	@Test
	public void pinchingThePageZoomsTheFont() throws Exception {
		File txt = LocalBooks.writeTxt(LocalBooks.sdcard("缩放.txt"), "UTF-8", new byte[0]);
		TxtBookActivity reader = LocalBooks.openReader(LocalBooks.readerIntent(txt, 0));
		float scale = AppSettings.fontScale;
		// ACTION_POINTER_DOWN with 1 in the pointer-index bits means the second finger goes down.
		int pointerDown = android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		reader.dispatchTouchEvent(twoFingers(pointerDown, 100));
		reader.dispatchTouchEvent(twoFingers(android.view.MotionEvent.ACTION_MOVE, 120));
		// Spreading from 100 to 120 is expected to raise fontScale by 0.2 and save it as a string
		// under "fontScale". Going back to 100 restores the starting scale.
		assertEquals(scale + 0.2f, AppSettings.fontScale, 0.001f);
		assertEquals(AppSettings.fontScale, Float.parseFloat(reader.getSharedPreferences("aareaderconfig", 0).getString("fontScale", "0")), 0.001f);
		reader.dispatchTouchEvent(twoFingers(android.view.MotionEvent.ACTION_MOVE, 100));
		assertEquals(scale, AppSettings.fontScale, 0.001f);
	}

	/** With the sleep timer on (1 minute, as the speech dialog saves it), reading aloud stops once that time has passed. */
	@Test
	public void theSleepTimerStopsReadingAloud() throws Exception {
		File txt = LocalBooks.writeTxt(LocalBooks.sdcard("定时.txt"), "UTF-8", new byte[0]);
		TxtBookActivity reader = LocalBooks.openReader(LocalBooks.readerIntent(txt, 0));
		// The timer preferences are written before speech starts, so the reader picks them up when
		// reading aloud begins.
		reader.getSharedPreferences("aareaderconfig", 0).edit().putBoolean("mSetOnTime", true).putInt("mSetTime", 1).commit();
		reader.showMenu();
		reader.popupWindow.getContentView().findViewById(R.id.g1).performClick();
		ShadowActivity.IntentForResult check = shadowOf(reader).getNextStartedActivityForResult();
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(reader);
		shadowOf(reader).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		instrumentation.callActivityOnResume(reader);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertTrue(AppSettings.isSetOnTime && AppSettings.isAutoRunning);

		// Two minutes pass: the speaker started before that.
		java.lang.reflect.Field speaker = TxtBookActivity.class.getDeclaredField("ttsSpeaker");
		speaker.setAccessible(true);
		Object helper = speaker.get(reader);
		java.lang.reflect.Field start = helper.getClass().getDeclaredField("startTime");
		start.setAccessible(true);
		start.setLong(helper, System.currentTimeMillis() - 120000);
		LocalBooks.idleUntil(() -> !AppSettings.isAutoRunning);
		assertFalse(AppSettings.isAutoRunning);
		// It stopped where it was, in the first chapter, not at the end of the book.
		String last = shadowOf(tts).getLastSpokenText();
		assertTrue(last, last.contains("标题1") || last.contains("段落1-"));
	}
}
