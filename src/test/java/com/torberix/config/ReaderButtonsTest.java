/*
 * Hides and reorders the reader's menu buttons through their settings screens. It then checks the
 * saved order keys, AppSettings after a reload, and the titles the reader's popup menu shows.
 * sortFirstToThird opens a sort screen from a preference entry and drives DragListView with
 * synthetic down, move and up events through dragFirstRowTo. It then pauses, stops and destroys
 * the screen, and the order keys are only asserted after that. openReader binds UpdateService,
 * writes a one-chapter book under AppSettings.aaReadPath and starts VipImageActivity on it, so
 * menuTitles has a live reader. The cancel test counts window-manager views to see the floating
 * row's window added and then removed.
 */
package com.torberix.config;

import static com.torberix.config.Prefs.idle;
import static com.torberix.config.Prefs.open;
import static com.torberix.config.Prefs.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aareades.R;
import com.torberix.AareadApp;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookInfo;
import com.torberix.download.service.UpdateService;
import com.torberix.readbook.ChapterItem;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.VipImageActivity;
import com.torberix.widget.DragListView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Settings → font and layout → the reader's buttons: which are shown and, dragged on the sort screen, their order. */
@RunWith(RobolectricTestRunner.class)
public class ReaderButtonsTest {
	FontSettingActivity font;

	@Before
	public void openFontSettings() {
		((AareadApp) RuntimeEnvironment.getApplication()).ensureInit();
		// Each test begins on the font and layout screen, where the entries for both button menus
		// are.
		font = open(SettingsScreensTest.openSettingsScreen(), "configfont", FontSettingActivity.class);
	}

	/** Presses the first row's drag handle and moves it down over the next rows to the given row, then lets go. */
	static void dragFirstRowTo(DragListView list, int target) {
		View first = list.getChildAt(0);
		// One pixel inside the left edge of view dh, measured in its parent. The press lands on
		// that view only while the row starts at the list's left edge.
		float x = first.findViewById(R.id.dh).getLeft() + 1;
		// Every event shares one timestamp; only the actions and coordinates drive the drag.
		long t = SystemClock.uptimeMillis();
		// The press goes through onInterceptTouchEvent, as a parent's dispatch would send it
		// first, so the list can claim the gesture. The moves and the lift then go straight to
		// onTouchEvent.
		list.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, first.getTop() + first.getHeight() / 2f, 0));
		// One move is sent per row crossed, each at that row's vertical centre. For target 2, the
		// moves hit rows 1 and 2, and the lift lands on row 2.
		for (int row = 1; row <= target; row++) {
			View over = list.getChildAt(row);
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, over.getTop() + over.getHeight() / 2f, 0));
		}
		View last = list.getChildAt(target);
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, last.getTop() + last.getHeight() / 2f, 0));
		// Work posted by the drop runs before the caller checks anything.
		idle();
	}

	/** Opens the sort screen from the entry, drags its first button to the third place and leaves the screen. */
	static void sortFirstToThird(Activity from, String entry, Class<? extends Activity> sortScreen) {
		// The cast requires entry to be a preference key on a PreferenceActivity.
		tap((android.preference.PreferenceActivity) from, entry);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(sortScreen.getName(), intent.getComponent().getClassName());
		// The controller is kept so that the screen can be torn down once the drag is done.
		ActivityController<? extends Activity> sort = Robolectric.buildActivity(sortScreen, intent).setup();
		// Pending main-looper work runs before getChildAt reads the rows.
		idle();
		dragFirstRowTo((DragListView) sort.get().findViewById(android.R.id.list), 2);
		// The whole lifecycle down to destroy runs, so whatever the screen does on leaving has
		// happened before the caller reads the order keys.
		sort.pause().stop().destroy();
	}

	/** A book of one text chapter in the storage root, opened with the Intent the chapter screen builds. */
	static VipImageActivity openReader() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, UpdateService.class);
		// The service is created here and its binder is registered for bindService, so the
		// reader's bind to UpdateService connects to this instance.
		UpdateService service = Robolectric.buildService(UpdateService.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class), service.onBind(bind));
		// The folder name matches the name given to saveBookXml and the bookSavePath extra below.
		File dir = new File(AppSettings.aaReadPath, "按钮书");
		dir.mkdirs();
		BookFileUtil.writeNativeFile("第1章\n正文。\n", new File(dir, "c1.txt").getPath());
		BookInfo info = new BookInfo();
		info.bookName = "按钮书";
		info.bookPath = "http://example.com/b";
		info.totalchapter = 1;
		ChapterItem chapter = new ChapterItem();
		chapter.name = "第1章";
		chapter.dir = "http://example.com/b/1.html";
		// The chapter's page is c1.txt, the file written above in the book's folder.
		chapter.addPage("c1.txt");
		ArrayList chapters = new ArrayList();
		chapters.add(chapter);
		BookFileUtil.saveBookXml("按钮书", info, chapters);
		Intent intent = new Intent(app, VipImageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("bookSavePath", "按钮书");
		bundle.putString("bookName", "按钮书");
		bundle.putInt("position", 0);
		bundle.putBoolean("isAuto", false);
		bundle.putBoolean("isfromchapter", false);
		intent.putExtras(bundle);
		VipImageActivity reader = Robolectric.buildActivity(VipImageActivity.class, intent).setup().get();
		// Twenty rounds of a 50 ms sleep plus an idle give that thread about a second, and run
		// whatever it posts back to the main looper.
		for (int i = 0; i < 20; i++) { // its chapter loads on a thread
			Thread.sleep(50);
			idle();
		}
		return reader;
	}

	/** The titles the reader's menu shows, in order (the menu a tap on the page opens). */
	static String menuTitles(VipImageActivity reader) {
		// onMenuShow is called directly instead of tapping the page, and the newest popup window
		// is taken to be the menu.
		reader.onMenuShow();
		idle();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("the menu opens", pop);
		// Each cell's title is read from its view ah and followed by a space; the trim below drops
		// the trailing space.
		GridView grid = (GridView) pop.getContentView().findViewById(R.id.g6);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			titles.append(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.ah)).getText()).append(' ');
		}
		return titles.toString().trim();
	}

	static String text(int id) {
		return AareadApp.getResourceText(id);
	}

	@Test
	public void hiddenAndReorderedButtonsShowSoInTheReaderMenu() throws Exception {
		NetButtonConfigActivity net = open(font, "confignetmenu", NetButtonConfigActivity.class);
		// Tapping the entry flips it from its default. The check reads with a default of true, so
		// a missing key would also fail.
		tap(net, "show_net_button_share");
		assertFalse(SavedSettingsTest.prefs("aareaderconfig").getBoolean("show_net_button_share", true));
		sortFirstToThird(net, "configsort", SortNetButtonActivity.class);
		// The first button (smaller text) now sits third, after larger text and share.
		assertEquals(2, SavedSettingsTest.prefs("aareaderconfig").getInt("show_net_button_dec_order", -1));
		assertEquals(0, SavedSettingsTest.prefs("aareaderconfig").getInt("show_net_button_add_order", -1));
		assertEquals(1, SavedSettingsTest.prefs("aareaderconfig").getInt("show_net_button_share_order", -1));

		// The reload makes AppSettings pick up the saved visibility and order before the reader
		// builds its menu.
		SavedSettingsTest.reload();
		// The expected prefix joins the app's strings qj, ql and qs with single spaces, matching
		// the format menuTitles returns. The trailing space stops a longer title from matching the
		// third one.
		String menu = menuTitles(openReader());
		// larger text, smaller text, previous chapter: share is gone
		assertTrue(menu, menu.startsWith(text(R.string.qj) + " " + text(R.string.ql) + " " + text(R.string.qs) + " "));
	}

	@Test
	public void localBookButtonsAreSortedToo() {
		LocButtonConfigActivity loc = open(font, "configlocalmenu", LocButtonConfigActivity.class);
		sortFirstToThird(loc, "configsortloc", SortLocButtonActivity.class);
		// The local menu keeps the same 0-based order keys: dec moves from 0 to 2, while add and
		// play each move up one place.
		assertEquals(2, SavedSettingsTest.prefs("aareaderconfig").getInt("show_loc_button_dec_order", -1));
		assertEquals(0, SavedSettingsTest.prefs("aareaderconfig").getInt("show_loc_button_add_order", -1));
		assertEquals(1, SavedSettingsTest.prefs("aareaderconfig").getInt("show_loc_button_play_order", -1));
		SavedSettingsTest.reload();
		// After the reload, AppSettings.locDecOrder carries the value saved under
		// show_loc_button_dec_order.
		assertEquals(2, AppSettings.locDecOrder);
	}

	/** A drag that a parent takes over (a cancel instead of the lift) takes the floating row off the screen. */
	@Test
	public void aCancelledDragLeavesNoFloatingRow() {
		LocButtonConfigActivity loc = open(font, "configlocalmenu", LocButtonConfigActivity.class);
		tap(loc, "configsortloc");
		// The screen is built from the Intent the entry started, and no controller is kept,
		// because this test never tears the screen down.
		Activity sort = Robolectric.buildActivity(SortLocButtonActivity.class, shadowOf(loc).getNextStartedActivity()).setup().get();
		idle();
		DragListView list = (DragListView) sort.findViewById(android.R.id.list);
		// The window manager's shadow lists every view added to it, so the size of that list
		// counts the windows shown.
		ShadowWindowManagerImpl windows = Shadow.extract(sort.getSystemService(Context.WINDOW_SERVICE));
		// The count is taken before the press, so windows the activity had already added do not
		// affect the checks below.
		int shown = windows.getViews().size();
		View first = list.getChildAt(0);
		float x = first.findViewById(R.id.dh).getLeft() + 1, y = first.getTop() + first.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The press alone adds exactly one window, the floating copy of the row.
		assertEquals(shown + 1, windows.getViews().size());
		// The cancel goes to onTouchEvent just as the lift would, and the count must return to its
		// earlier value.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, x, y, 0));
		assertEquals(shown, windows.getViews().size());
	}
}
