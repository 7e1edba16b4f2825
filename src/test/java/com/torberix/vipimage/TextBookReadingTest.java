/*
 * Reads downloaded text books end to end under Robolectric. Book folders and book.xml are written
 * through ReaderBooks, and the reader is opened with the intent a caller builds. Keys, touches,
 * menu items and broadcasts then drive it, while the tests check the shown page, the static
 * chapter index, the saved history and the rule files. Most tests bind the download service before
 * opening; the first goes through the main screen's history tab instead. The helpers tap, pinch,
 * drag and pageToTheEnd make the input, and nextPageText, idleUntil or settle wait after each
 * step, since the reader lays pages out on its own threads.
 */
package com.torberix.vipimage;

import static com.torberix.vipimage.ReaderBooks.line;
import static com.torberix.vipimage.ReaderBooks.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.AbsListView;

import com.aareades.R;
import com.torberix.StartTest;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookInfo;
import com.torberix.his.BookHis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** A downloaded text book: opened from the history tab, paged, on to the next chapter, its place kept. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextBookReadingTest {
	/**
	 * Folder name under the storage root and the title in history rows; the book's display name
	 * stays ReaderBooks.NAME.
	 */
	static final String BOOK = "book1";

	/** The history row of the book, as the reader itself writes it on leaving chapter index 1. */
	static void historyAtChapter(int index) {
		BookHis his = new BookHis(1);
		his.title = BOOK;
		// Chapter name and index both come from the zero-based index: 1 gives 第2章 and "1", the
		// same strings saveBook and the reader use.
		his.chapter = "第" + (index + 1) + "章";
		his.index = String.valueOf(index);
		his.path = "0";
		his.line = "0";
		his.date = "2026-12-17 06:00";
		ArrayList list = new ArrayList();
		list.add(his);
		// Saves the one-row list as the history, so the history tab has a row for BOOK.
		BookFileUtil.saveBookHisXml(list);
	}

	@Test
	public void historyRowOpensTheChapterAndKeysPageOnIntoTheNextChapter() throws Exception {
		ReaderBooks.textBook(BOOK, "http://example.com/book1", 3, 60);
		historyAtChapter(1);
		com.torberix.LoginMainActivity main = StartTest.startMainScreen();
		AbsListView list = StartTest.openTab(main, R.id.eh, 2);
		int row = -1;
		// Stops at the first row whose text contains BOOK; row stays -1 if none matches.
		for (int i = 0; i < list.getAdapter().getCount() && row < 0; i++) {
			if (StartTest.rowText(list, i).contains(BOOK)) {
				row = i;
			}
		}
		// The started intent is only recorded, then handed to ReaderBooks.open so that the test
		// holds the reader's controller.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(VipImageActivity.class.getName(), intent.getComponent().getClassName());

		VipImageActivity reader = ReaderBooks.open(intent);
		String first = page(reader);
		// Index 1 is the second chapter, and line(2, 0) is its first line.
		assertTrue(first, first.contains(line(2, 0)));

		// onKeyDown is called directly; PAGE_DOWN turns one page forward.
		reader.onKeyDown(KeyEvent.KEYCODE_PAGE_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
		String second = ReaderBooks.nextPageText(reader, first);
		assertFalse(second, second.contains(line(2, 0)));
		// Every line of chapter 2 contains 第2章, so this shows the second page is still that
		// chapter.
		assertTrue(second, second.contains("第2章"));

		// At most 40 turns, each waiting for the text to change, stopping once the third chapter's
		// first line shows.
		for (int i = 0; i < 40 && !page(reader).contains(line(3, 0)); i++) {
			String before = page(reader);
			reader.onKeyDown(KeyEvent.KEYCODE_PAGE_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
			ReaderBooks.nextPageText(reader, before);
		}
		assertTrue(page(reader), page(reader).contains(line(3, 0)));
		// currentposition is the static zero-based chapter index, so 2 is the third chapter.
		assertEquals(2, VipImageActivity.currentposition);
	}

	@Test
	public void backSavesThePlaceToBookAndHistoryAndHistoryOrShelfReopenThere() throws Exception {
		ReaderBooks.connectDownloadService();
		ReaderBooks.textBook(BOOK, "http://example.com/book1", 3, 60);
		VipImageActivity reader = ReaderBooks.open(ReaderBooks.fromChapterScreen(BOOK, 1));
		for (int i = 0; i < 2; i++) {
			reader.onKeyDown(KeyEvent.KEYCODE_PAGE_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
			ReaderBooks.nextPageText(reader, page(reader));
		}
		String left = page(reader);
		// Position within the chapter text; above zero shows the turns moved off the start, so
		// restoring to the start would fail the comparisons below.
		int pos = reader.commview.getCurrentPosition();
		assertTrue(pos > 0);

		reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// idleUntil lets the reader's threads and the main looper run until Back has finished the
		// reader.
		ReaderBooks.idleUntil(() -> reader.isFinishing());
		// Back leads to the chapter directory of the book.
		Intent next = shadowOf(reader).getNextStartedActivity();
		assertEquals(com.torberix.download.ChapterActivity.class.getName(), next.getComponent().getClassName());

		BookInfo saved = new BookInfo();
		// The book's own record, separate from the shared history list read next.
		BookFileUtil.loadBookHis(BOOK, saved);
		assertEquals(1, saved.currentchapter);
		assertEquals(pos, saved.currentposition);
		ArrayList history = new ArrayList();
		BookFileUtil.loadBookHistory(history);
		// The last row of the shared history is taken as the one this visit wrote.
		BookHis his = (BookHis) history.get(history.size() - 1);
		assertEquals(BOOK, his.title);
		assertEquals("1", his.index);
		assertEquals(pos, his.pos);

		// fromHistory carries only the chapter index from the row; the page must still match
		// exactly, so the position comes back too.
		VipImageActivity again = ReaderBooks.open(ReaderBooks.fromHistory(his));
		assertEquals(left, page(again));
		// The shelf names no chapter: the book's own record places it.
		again.finish();
		VipImageActivity shelf = ReaderBooks.open(ReaderBooks.fromShelf(BOOK));
		assertEquals(1, VipImageActivity.currentposition);
		assertEquals(left, page(shelf));
	}

	@Test
	public void aRuleAddedEditedToggledAndDeletedFromTheMenuChangesTheTextAndBookRule() throws Exception {
		ReaderBooks.connectDownloadService();
		ReaderBooks.textBook(BOOK, "http://example.com/book1", 2, 60);
		VipImageActivity reader = ReaderBooks.open(ReaderBooks.fromChapterScreen(BOOK, 0));
		assertTrue(page(reader).contains(line(1, 0)));

		reader.showPopuMenu();
		reader.pop.getContentView().findViewById(R.id.cb).performClick();
		// matchControl is private, so reflection reaches the RulePopup that the menu button
		// opened.
		java.lang.reflect.Field f = VipImageActivity.class.getDeclaredField("matchControl");
		f.setAccessible(true);
		RulePopup rules = (RulePopup) f.get(reader);
		assertTrue(rules.popup.isShowing());
		rules.popup.getContentView().findViewById(R.id.au).performClick();
		android.app.Dialog edit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.EditText) edit.findViewById(R.id.f2)).setText("正文");
		((android.widget.EditText) edit.findViewById(R.id.f3)).setText("内容");
		edit.findViewById(R.id.ez).performClick();
		// nextPageText waits for the page to be laid out again with the new rule.
		String replaced = ReaderBooks.nextPageText(reader, page(reader));
		assertTrue(replaced, replaced.contains("第1章的内容，第0句。"));
		assertFalse(replaced, replaced.contains("正文"));
		// A new RuleStore on the book's rule file shows the rule reached storage.
		assertEquals("第1章的内容", new RuleStore(new java.io.File(ReaderBooks.dir(BOOK), "book.rule").getPath()).applyRules("第1章的正文"));

		// The row's edit button changes the replacement; a tap on the row turns the rule off; its delete button drops it.
		android.widget.ListView list = (android.widget.ListView) rules.popup.getContentView().findViewById(R.id.f1);
		// Position 0 addresses the only rule in the list.
		list.getAdapter().getView(0, null, list).findViewById(R.id.eu).performClick();
		edit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals("内容", ((android.widget.EditText) edit.findViewById(R.id.f3)).getText().toString());
		((android.widget.EditText) edit.findViewById(R.id.f3)).setText("文字");
		edit.findViewById(R.id.ez).performClick();
		String edited = ReaderBooks.nextPageText(reader, replaced);
		assertTrue(edited, edited.contains("第1章的文字，第0句。"));
		// The row tap turns the rule off, and the original line(1, 0) text returns.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(ReaderBooks.nextPageText(reader, edited).contains(line(1, 0)));
		list.getAdapter().getView(0, null, list).findViewById(R.id.ev).performClick();
		// After delete the stored file holds no rules.
		assertEquals(0, new RuleStore(new java.io.File(ReaderBooks.dir(BOOK), "book.rule").getPath()).getRules().size());
	}

	/** A finger put down and lifted at x, y of the page view. */
	static void tap(android.view.View view, float x, float y) {
		// Both events share the down time t; the up comes 50 ms later, well within a tap rather
		// than a long press.
		long t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A two-finger event with the fingers the given distance apart. */
	static android.view.MotionEvent pinch(int action, float distance) {
		// Two pointers with ids 0 and 1 sit one above the other at x 160, centred on y 200; e.g.
		// distance 100 puts them at y 150 and 250.
		android.view.MotionEvent.PointerProperties[] props = new android.view.MotionEvent.PointerProperties[2];
		android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new android.view.MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new android.view.MotionEvent.PointerCoords();
			coords[i].x = 160;
			coords[i].y = 200 + (i == 0 ? -distance / 2 : distance / 2);
		}
		long t = android.os.SystemClock.uptimeMillis();
		// Two pointers with no meta or button state, precision 1 on both axes, and device, edge
		// flags, source and flags all 0.
		return android.view.MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void volumeKeysTapZonesAndPinchTurnAndZoomTheText() throws Exception {
		ReaderBooks.connectDownloadService();
		ReaderBooks.textBook(BOOK, "http://example.com/book1", 1, 60);
		VipImageActivity reader = ReaderBooks.open(ReaderBooks.fromChapterScreen(BOOK, 0));
		String first = page(reader);
		// dispatchKeyEvent rather than onKeyDown, so the volume keys go through the activity's own
		// key routing.
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		String second = ReaderBooks.nextPageText(reader, first);
		assertFalse(second.equals(first));
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(first, ReaderBooks.nextPageText(reader, second));

		// Bottom third turns on, top third back, the middle opens the menu.
		android.view.View view = reader.commview;
		tap(view, view.getWidth() / 2, view.getHeight() - 10);
		// Waits for a change away from first, which the step before left showing.
		assertEquals(second, ReaderBooks.nextPageText(reader, first));
		tap(view, view.getWidth() / 2, 10);
		assertEquals(first, ReaderBooks.nextPageText(reader, second));
		tap(view, view.getWidth() / 2, view.getHeight() / 2);
		// idleUntil lets the main looper run until the menu shows.
		ReaderBooks.idleUntil(() -> reader.pop != null && reader.pop.isShowing());
		assertTrue(reader.pop.isShowing());
		reader.doPopDismiss();

		// Fingers spread apart: the text grows.
		float scale = AppSettings.fontScale;
		// POINTER_DOWN with pointer index 1 shifted into the action marks the second finger
		// landing at distance 100; the move to 120 is the spread measured from there.
		reader.touchEvent(pinch(android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
		reader.touchEvent(pinch(android.view.MotionEvent.ACTION_MOVE, 120));
		assertEquals(scale + 0.05f, AppSettings.fontScale, 0.001f);
	}

	@Test
	public void rulesPickedFromTheSharedListAreCopiedIntoTheBookAndChangeItsText() throws Exception {
		ReaderBooks.connectDownloadService();
		ReaderBooks.textBook(BOOK, "http://example.com/book1", 1, 20);
		RuleStore shared = new RuleStore(new java.io.File(AppSettings.aaReadPath, "book.rule").getPath());
		shared.addRule("s1", "正文", "内容", false);
		shared.addRule("s2", "句。", "行。", false);
		shared.saveRules();
		VipImageActivity reader = ReaderBooks.open(ReaderBooks.fromChapterScreen(BOOK, 0));

		reader.showPopuMenu();
		reader.pop.getContentView().findViewById(R.id.cb).performClick();
		java.lang.reflect.Field f = VipImageActivity.class.getDeclaredField("matchControl");
		f.setAccessible(true);
		RulePopup rules = (RulePopup) f.get(reader);
		rules.popup.getContentView().findViewById(R.id.ez).performClick();
		android.view.View picker = rules.filePicker.popupWindow.getContentView();
		assertTrue(rules.filePicker.popupWindow.isShowing());
		// The picker lists both shared rules.
		assertEquals(2, ((android.widget.ListView) picker.findViewById(R.id.f1)).getAdapter().getCount());
		((android.widget.CheckBox) picker.findViewById(R.id.a4)).setChecked(true);
		picker.findViewById(R.id.an).performClick();
		assertFalse(rules.filePicker.popupWindow.isShowing());

		RuleStore book = new RuleStore(new java.io.File(ReaderBooks.dir(BOOK), "book.rule").getPath());
		assertEquals(2, book.getRules().size());
		// Both rules act on one line in turn: 第1章的正文，第0句。 becomes 第1章的内容，第0行。.
		assertEquals("第1章的内容，第0行。", book.applyRules(line(1, 0)));
		String shown = ReaderBooks.nextPageText(reader, page(reader));
		assertTrue(shown, shown.contains("第1章的内容，第0行。"));
	}

	@Test
	public void aPreviewedBookOffersToBeSavedOnLeavingAndIsCopiedUnderItsName() throws Exception {
		ReaderBooks.connectDownloadService();
		ReaderBooks.textBook("cache/temp", "http://example.com/preview", 2, 10);
		VipImageActivity reader = ReaderBooks.open(ReaderBooks.fromChapterScreen("cache/temp", 0));
		reader.showPopuMenu();
		android.widget.GridView grid = (android.widget.GridView) reader.pop.getContentView().findViewById(R.id.g6);
		// Chosen by position: in the order itemsShowTheirTitles expects, position 8 holds qk, the
		// back-to-list item.
		grid.performItemClick(grid.getAdapter().getView(8, null, grid), 8, 8);
		android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		// The reader stays open while the dialog waits for an answer.
		assertFalse(reader.isFinishing());
		ask.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
		java.io.File saved = new java.io.File(ReaderBooks.dir(ReaderBooks.NAME), "c2.txt");
		ReaderBooks.idleUntil(() -> saved.exists() && reader.isFinishing());
		assertTrue(new java.io.File(ReaderBooks.dir(ReaderBooks.NAME), "book.xml").exists());
		assertTrue(saved.exists());
		assertTrue(reader.isFinishing());
	}

	/** A finger drawn across the page view from one point to another. */
	static void drag(android.view.View view, float x0, float y0, float x1, float y1) {
		// Ten moves 20 ms apart split the path evenly, e.g. from x 310 to 10 each step covers 30
		// pixels; the up comes 220 ms after the down, at the end point.
		long t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, x1, y1, 0));
	}

	@Test
	public void curlSlideAndTapZoneModesPickedInTheMenuTurnThePageTheirWay() throws Exception {
		ReaderBooks.connectDownloadService();
		ReaderBooks.textBook(BOOK, "http://example.com/book1", 1, 80);
		VipImageActivity reader = ReaderBooks.open(ReaderBooks.fromChapterScreen(BOOK, 0));
		int[] radios = { R.id.e5, R.id.e6, R.id.e_, R.id.e9 };
		for (int mode = 0; mode < radios.length; mode++) {
			reader.showPopuMenu();
			reader.pop.getContentView().findViewById(radios[mode]).performClick();
			ReaderBooks.settle();
			android.view.View view = reader.commview;
			int w = view.getWidth();
			int h = view.getHeight();
			String before = page(reader);
			// The position before the turn; a turn that changed the text but went backward still
			// fails the second check.
			int at = reader.commview.getCurrentPosition();
			if (radios[mode] == R.id.e_) {
				// Vertical slide: upwards.
				drag(view, w / 2, h - 20, w / 2, 20);
			} else if (radios[mode] == R.id.e9) {
				// Tap zones by columns: the right third.
				tap(view, w - 10, h / 2);
			} else {
				// From the bottom-right corner to the middle of the left edge, for both remaining
				// modes.
				drag(view, w - 10, h - 20, 10, h / 2);
			}
			String after = ReaderBooks.nextPageText(reader, before);
			// tunpagemode goes into the message so that a failure names its mode.
			assertFalse("mode " + reader.commview.tunpagemode, before.equals(after));
			assertTrue("forward in mode " + reader.commview.tunpagemode, reader.commview.getCurrentPosition() > at);
		}
	}

	@Test
	public void theHeadNamesChapterAndPlaceTheFootTheBatteryAndTraditionalModeConvertsTheText() throws Exception {
		ReaderBooks.connectDownloadService();
		ReaderBooks.textBook(BOOK, "http://example.com/book1", 3, 10);
		// Replaces the second chapter's page with a sentence whose 说, 话 and 书 have the forms 說, 話
		// and 書.
		BookFileUtil.writeNativeFile("说话的书。\n", new java.io.File(ReaderBooks.dir(BOOK), "c2.txt").getPath());
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		app.getSharedPreferences("aareaderconfig", 0).edit().putString("hzmode", "1").commit();
		VipImageActivity reader = ReaderBooks.open(ReaderBooks.fromChapterScreen(BOOK, 1));
		ReaderBooks.idleUntil(() -> page(reader).length() > 0);
		assertTrue(page(reader), page(reader).contains("說話的書。"));

		// currentPage is private in CommBookView; its PageRenderer holds the head and foot of the
		// shown page.
		java.lang.reflect.Field f = CommBookView.class.getDeclaredField("currentPage");
		f.setAccessible(true);
		TextItem head = ((PageRenderer) f.get(reader.commview)).getTextLine();
		assertEquals("第2章", head.author);
		// 2/3 is chapter index 1 counted from one, over the three chapters.
		assertEquals("2/3" + com.torberix.AareadApp.getResourceText(R.string.rq), head.footer);

		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(android.os.BatteryManager.EXTRA_LEVEL, 21);
		battery.putExtra(android.os.BatteryManager.EXTRA_SCALE, 50);
		app.sendBroadcast(battery);
		ReaderBooks.settle();
		// Level 21 of scale 50 is 42 percent, so the level is taken relative to the scale, not
		// read as a percent.
		assertEquals("42%", reader.commview.batinfo);
	}

	@Test
	public void aReaderRecreatedBySystemComesBackAtItsPage() throws Exception {
		ReaderBooks.connectDownloadService();
		ReaderBooks.textBook(BOOK, "http://example.com/book1", 2, 60);
		VipImageActivity reader = ReaderBooks.open(ReaderBooks.fromChapterScreen(BOOK, 1));
		for (int i = 0; i < 2; i++) {
			reader.onKeyDown(KeyEvent.KEYCODE_PAGE_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
			ReaderBooks.nextPageText(reader, page(reader));
		}
		String left = page(reader);
		// A new activity instance, so later checks use again rather than reader.
		VipImageActivity again = ReaderBooks.controller.recreate().get();
		ReaderBooks.idleUntil(() -> again.commview != null && page(again).length() > 0);
		assertEquals(1, VipImageActivity.currentposition);
		assertEquals(left, page(again));
	}

	@Test
	public void aChapterIndexPastTheBookClosesTheReader() throws Exception {
		ReaderBooks.connectDownloadService();
		ReaderBooks.textBook(BOOK, "http://example.com/book1", 2, 5);
		// Only title and index are set, and fromHistory reads just these two.
		BookHis stale = new BookHis(1);
		stale.title = BOOK;
		stale.index = "5";
		VipImageActivity reader = ReaderBooks.open(ReaderBooks.fromHistory(stale));
		ReaderBooks.idleUntil(() -> reader.isFinishing());
		assertTrue(reader.isFinishing());
	}

	/** Pages down until the page stops changing or the menu shows. */
	static void pageToTheEnd(VipImageActivity reader) throws Exception {
		// Stops once the menu shows or after 30 turns; settle gives each turn about a second.
		for (int i = 0; i < 30 && (reader.pop == null || !reader.pop.isShowing()); i++) {
			reader.onKeyDown(KeyEvent.KEYCODE_PAGE_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
			ReaderBooks.settle();
		}
	}

	@Test
	public void theEndOfAChapterWithoutAutoNextAndTheEndOfTheBookOpenTheMenu() throws Exception {
		ReaderBooks.connectDownloadService();
		ReaderBooks.textBook(BOOK, "http://example.com/book1", 2, 30);
		// Stored before the reader opens, so it is in place when the reader starts.
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("aareaderconfig", 0).edit()
				.putBoolean("isautopage", false).commit();
		VipImageActivity reader = ReaderBooks.open(ReaderBooks.fromChapterScreen(BOOK, 0));
		pageToTheEnd(reader);
		assertTrue(reader.pop.isShowing());
		assertEquals(0, VipImageActivity.currentposition);
		assertTrue(page(reader), page(reader).contains(line(1, 29)));
		reader.doPopDismiss();

		// The last chapter's end says so and opens the menu, with auto next on.
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("aareaderconfig", 0).edit()
				.putBoolean("isautopage", true).commit();
		VipImageActivity last = ReaderBooks.open(ReaderBooks.fromChapterScreen(BOOK, 1));
		pageToTheEnd(last);
		assertTrue(last.pop.isShowing());
		assertEquals(1, VipImageActivity.currentposition);
		assertEquals(com.torberix.AareadApp.getResourceText(R.string.rs), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aBookWithoutASiteIsReadInTheTextViewAndPagesOnIntoItsNextChapter() throws Exception {
		ReaderBooks.connectDownloadService();
		ReaderBooks.textBook(BOOK, "", 2, 40);
		VipImageActivity reader = ReaderBooks.open(ReaderBooks.fromChapterScreen(BOOK, 0));
		ReaderBooks.idleUntil(() -> reader.txtview != null && reader.txtview.getPageContent().length() > 0);
		assertEquals(android.view.View.VISIBLE, reader.txtview.getVisibility());
		String first = reader.txtview.getPageContent();
		assertTrue(first, first.contains(line(1, 0)));
		// At most 20 turns, stopping as soon as the chapter index leaves 0.
		for (int i = 0; i < 20 && VipImageActivity.currentposition == 0; i++) {
			reader.onKeyDown(KeyEvent.KEYCODE_PAGE_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
			ReaderBooks.settle();
		}
		assertEquals(1, VipImageActivity.currentposition);
		ReaderBooks.idleUntil(() -> reader.txtview.getPageContent().contains(line(2, 0)));
		assertTrue(reader.txtview.getPageContent(), reader.txtview.getPageContent().contains(line(2, 0)));
	}

	@Test
	public void aHeadsetKeyTurnsThePageWhileTheReaderIsInFrontOnly() throws Exception {
		ReaderBooks.connectDownloadService();
		ReaderBooks.textBook(BOOK, "http://example.com/book1", 1, 60);
		VipImageActivity reader = ReaderBooks.open(ReaderBooks.fromChapterScreen(BOOK, 0));
		String first = page(reader);
		Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
		// Sent through the application context, as a system-wide media button broadcast would
		// reach the reader.
		reader.getApplicationContext().sendBroadcast(key);
		String second = ReaderBooks.nextPageText(reader, first);
		assertFalse(second.equals(first));
		// Once the reader has left the front, the key reaches it no more.
		ReaderBooks.controller.pause();
		reader.getApplicationContext().sendBroadcast(key);
		ReaderBooks.settle();
		// The settle gives about a second, time enough for a turn that must not happen.
		assertEquals(second, page(reader));
	}
}
