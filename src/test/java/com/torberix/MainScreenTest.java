/*
 * Each test writes the shelf fixture, starts the main screen and then acts as a user would:
 * tapping tabs and rows, long-pressing for menus, typing into dialogs and answering pickers.
 * Results are read from the intents the screen starts, the files under AppSettings.aaReadPath, the
 * bookmark stores and the TXT records in FavDatabase. Tests that need another preference write it,
 * reload AppSettings and start the screen again. After each action the main looper is run until
 * idle. Work that ends later is polled in short sleeps, up to a bound, before the test fails.
 */
package com.torberix;

import static com.torberix.StartTest.openTab;
import static com.torberix.StartTest.rowText;
import static com.torberix.StartTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aareades.R;
import com.torberix.config.ImageExplorer;
import com.torberix.config.SettingActivity;
import com.torberix.download.BookSearchActivity;
import com.torberix.download.ChapterActivity;
import com.torberix.fragment.FavAssortDialog;
import com.torberix.lbook.FavDatabase;
import com.torberix.lbook.FavItem;
import com.torberix.lbook.TxtBookActivity;
import com.torberix.lbook.TxtExplorer;
import com.torberix.toplist.TopInfoActivity;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.VipImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's jobs, driven from the start over a storage root holding a book folder, a TXT book and a history. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * The screen under test; tests that restart it store the new one here, so nextStarted and
	 * pickPicture use the current screen.
	 */
	LoginMainActivity activity;

	@Before
	public void start() throws Exception {
		// The fixture is written first so that the screen's first load already lists the book
		// folder, the TXT book and the history.
		ShelfFixture.write(RuntimeEnvironment.getApplication());
		activity = StartTest.startMainScreen();
	}

	// ---- what a user's finger does ----

	static int rowOf(AbsListView list, String text) {
		// Rows are matched by substring and the first match wins, so a name also matches any
		// longer name that contains it.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (rowText(list, i).contains(text)) {
				return i;
			}
		}
		// A missing row fails the test with the text it looked for.
		throw new AssertionError("no row " + text);
	}

	static void tap(AbsListView list, int position) {
		// The clicked view is a fresh one from the adapter, not the laid-out child, so the row
		// need not be on screen.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		// Runs whatever the click posted, such as a started screen or a shown dialog, before the
		// caller checks it.
		idle();
	}

	static void idle() {
		// Runs every task queued on the main looper, so handlers, dialogs and list updates settle
		// before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A long press on a row as AbsListView handles it (the long-click listener, then the context menu); picks the named item. */
	static void longPressAndPick(AbsListView list, int position, String item) {
		// The child index is the adapter position minus the first visible one; a row scrolled out
		// of view gives null and fails the assertion below.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position + " is laid out", row);
		AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
		// Mirrors AbsListView: the context menu appears only when there is no long-click listener
		// or the listener does not consume the press.
		if (listener == null || !listener.onItemLongClick(list, row, position, list.getAdapter().getItemId(position))) {
			list.showContextMenuForChild(row);
		}
		idle();
		// The menu is taken as the first ListView inside the latest dialog.
		ListView items = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Items are compared to the whole label, so a partial label finds nothing.
			if (String.valueOf(items.getAdapter().getItem(i)).equals(item)) {
				items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getAdapter().getItemId(i));
				idle();
				return;
			}
		}
		// Reaching this line means no item carried the label, and the assertion names it.
		throw new AssertionError("no menu item " + item);
	}

	/** Types into the open dialog's text field and presses its OK button. */
	static void answerDialog(String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// A null text skips typing, for confirmation dialogs that have no field.
		if (text != null) {
			// The first EditText found depth-first in the dialog receives the text.
			find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
		}
		// The OK button is clicked directly, so the dialog's own positive handler runs.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Depth-first and pre-order: the view itself is checked before its children, and the first
	 * match is returned.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		// Null when neither the view nor any descendant has the type.
		return null;
	}

	Intent nextStarted() {
		// Robolectric hands each started intent out once, so two calls in a row see two different
		// starts.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Null here means the last action opened no screen.
		assertNotNull("a screen was opened", intent);
		return intent;
	}

	static void assertOpens(Class<?> screen, Intent intent) {
		// Intents are compared by component class name, which is all these checks need.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	static String read(File file) throws Exception {
		// Decoded as UTF-8 so the Chinese titles in the XML and JSON files match the expected
		// strings.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	static File pictureFile() throws Exception {
		// The file sits in the app's external files directory under a fixed name, so each call
		// rewrites it and returns the same path; shelfMenuSetsTheTxtCover relies on that when it
		// calls the method a second time to get the expected path.
		File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "cover.png");
		picture.getParentFile().mkdirs();
		// A small opaque 60 by 80 bitmap, enough for a real PNG that the app can read back.
		Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return picture;
	}

	/** Answers the image picker the menu opened with the picture the user chose. */
	void pickPicture(Intent pickerRequest) throws Exception {
		// The menu must have asked for ImageExplorer; anything else fails here.
		assertOpens(ImageExplorer.class, pickerRequest);
		Intent result = new Intent().putExtra("imagepath", pictureFile().getPath());
		// Delivers RESULT_OK with the picture path under "imagepath" as if the picker had
		// finished, then lets the screen handle it.
		shadowOf(activity).receiveResult(pickerRequest, Activity.RESULT_OK, result);
		idle();
	}

	FavItem txtRecord() {
		FavDatabase db = new FavDatabase(activity);
		// Looked up by the TXT file's path; null means the book is no longer on the shelf.
		FavItem item = db.findByPath(ShelfFixture.txtFile().getPath());
		// The database is closed right away, so each lookup opens its own.
		db.close();
		return item;
	}

	ViewPager pager() {
		return (ViewPager) activity.findViewById(R.id.ek);
	}

	// ---- the tabs ----

	@Test
	public void tabsMoveThePagerAndASecondTapOpensTheTabsOwnAction() throws Exception {
		activity.findViewById(R.id.ei).performClick();
		idle();
		// Page indices follow the tab ids: R.id.eh is page 0, R.id.ei page 1 and R.id.ej page 2.
		assertEquals(1, pager().getCurrentItem());
		assertEquals(activity.getString(R.string.t4), ShadowToast.getTextOfLatestToast());
		// A second tap on the tab already shown runs that tab's own action instead of moving the
		// pager.
		activity.findViewById(R.id.ei).performClick();
		idle();
		Dialog groups = ShadowDialog.getLatestDialog();
		assertTrue("the second tap on the shelf opens its groups", groups instanceof FavAssortDialog && groups.isShowing());
		ListView list = find(groups.getWindow().getDecorView(), ListView.class);
		// Row 1 carries the fixture's group; row 0 is the all-books entry that
		// historyMenuFolderRenameLeavesTheShelfGroupsWithAllTicked checks.
		assertTrue(rowText(list, 1), rowText(list, 1).contains(ShelfFixture.GROUP));
		groups.dismiss();
		activity.findViewById(R.id.ej).performClick();
		idle();
		assertEquals(2, pager().getCurrentItem());
		activity.findViewById(R.id.eh).performClick();
		idle();
		assertEquals(0, pager().getCurrentItem());
	}

	@Test
	public void hideReadModeDropsTheHistoryPageAndShiftsTheOthers() throws Exception {
		// The preference must be written and AppSettings reloaded before the restart, because the
		// screen builds its pages from the loaded settings.
		RuntimeEnvironment.getApplication().getSharedPreferences("aareaderconfig", 0).edit().putBoolean("ishideread", true).commit();
		AppSettings.loadAllPreferences(RuntimeEnvironment.getApplication());
		activity = StartTest.startMainScreen();
		// Two pages remain once the history is dropped, and its tab is gone.
		assertEquals(2, pager().getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.eh).getVisibility());
		activity.findViewById(R.id.ej).performClick();
		idle();
		// The bookmark tab moves from page 2 to page 1, and the shelf from 1 to 0.
		assertEquals(1, pager().getCurrentItem());
		AbsListView shelf = openTab(activity, R.id.ei, 3);
		assertEquals(0, pager().getCurrentItem());
		// A tap on a book goes to its chapters, not straight into the reader.
		tap(shelf, rowOf(shelf, ShelfFixture.BOOK));
		assertOpens(ChapterActivity.class, nextStarted());
		// The toolbar's back button reopens the head of the (hidden) reading history.
		activity.findViewById(R.id.a9).performClick();
		// This start is waited for instead of read at once, so it is taken to arrive later.
		Intent reader = StartTest.waitForNextActivity(activity);
		assertNotNull("back opens the last book read", reader);
		// Either reader is accepted, since the head of the history may be the book folder or the
		// TXT book.
		assertTrue(reader.getComponent().getClassName(), reader.getComponent().getClassName().equals(VipImageActivity.class.getName())
				|| reader.getComponent().getClassName().equals(TxtBookActivity.class.getName()));
	}

	@Test
	public void withOpenLastOnStartTheStartReopensTheLastBook() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("aareaderconfig", 0).edit().putBoolean("autoopenlast", true).commit();
		AppSettings.loadAllPreferences(RuntimeEnvironment.getApplication());
		// The screen is started again so that it reads the option at start.
		activity = StartTest.startMainScreen();
		// The reopened book is checked after the history tab has been opened.
		openTab(activity, R.id.eh, 3);
		Intent book = nextStarted();
		assertOpens(VipImageActivity.class, book);
		assertEquals(ShelfFixture.BOOK, book.getStringExtra("bookSavePath"));
	}

	// ---- rows open their books ----

	@Test
	public void historyRowsOpenTheBookInItsReader() throws Exception {
		AbsListView list = openTab(activity, R.id.eh, 3);
		tap(list, rowOf(list, ShelfFixture.BOOK));
		Intent book = nextStarted();
		assertOpens(VipImageActivity.class, book);
		assertEquals(ShelfFixture.BOOK, book.getStringExtra("bookSavePath"));
		// The history row of the book gives position 0.
		assertEquals(0, book.getIntExtra("position", -1));
		tap(list, rowOf(list, ShelfFixture.TXT_NAME));
		Intent txt = nextStarted();
		assertOpens(TxtBookActivity.class, txt);
		// A TXT book is handed over by its file path under "txtpath", not under "bookSavePath".
		assertEquals(ShelfFixture.txtFile().getPath(), txt.getStringExtra("txtpath"));
	}

	@Test
	public void shelfRowsOpenTheBook() throws Exception {
		AbsListView list = openTab(activity, R.id.ei, 3);
		tap(list, rowOf(list, ShelfFixture.BOOK));
		Intent book = nextStarted();
		assertOpens(VipImageActivity.class, book);
		assertEquals(ShelfFixture.BOOK, book.getStringExtra("bookSavePath"));
		tap(list, rowOf(list, ShelfFixture.TXT_NAME));
		Intent txt = nextStarted();
		assertOpens(TxtBookActivity.class, txt);
		assertEquals(ShelfFixture.txtFile().getPath(), txt.getStringExtra("txtpath"));
	}

	@Test
	public void bookmarksOpenTheBookAtTheMark() throws Exception {
		AbsListView list = openTab(activity, R.id.ej, 2);
		tap(list, rowOf(list, ShelfFixture.BOOK));
		Intent book = nextStarted();
		assertOpens(VipImageActivity.class, book);
		// The book mark opens at position 1, passed as an int.
		assertEquals(1, book.getIntExtra("position", -1));
		tap(list, rowOf(list, ShelfFixture.TXT_NAME));
		Intent txt = nextStarted();
		assertOpens(TxtBookActivity.class, txt);
		// The TXT mark's position is passed as a long, so it must be read with getLongExtra.
		assertEquals(10L, txt.getLongExtra("position", -1));
	}

	/** The cover image a laid-out row shows once its loader has run (null while only the loading placeholder shows). */
	static android.graphics.drawable.Drawable coverOf(AbsListView list, int position) throws Exception {
		// Only a laid-out row can be inspected, hence the offset from the first visible position.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The icon-mode tile's cover view (the adapters give it id 2).
		android.widget.ImageView cover = (android.widget.ImageView) row.findViewById(2);
		// Polls up to 100 times, 50 ms apart, until the view holds a bitmap that is not the
		// loader's AsyncDrawable; the placeholder is told apart by its simple class name.
		for (int i = 0; i < 100 && !(cover.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& !cover.getDrawable().getClass().getSimpleName().equals("AsyncDrawable")); i++) {
			Thread.sleep(50);
			idle();
		}
		// When the wait runs out with the placeholder still in place, null is returned so the
		// caller's assertNotNull fails.
		return cover.getDrawable().getClass().getSimpleName().equals("AsyncDrawable") ? null : cover.getDrawable();
	}

	@Test
	public void bookRowsShowACover() throws Exception {
		AbsListView history = openTab(activity, R.id.eh, 3);
		assertNotNull("the history row of the book shows a cover", coverOf(history, rowOf(history, ShelfFixture.BOOK)));
		AbsListView shelf = openTab(activity, R.id.ei, 3);
		assertNotNull("the shelf row of the book shows a cover", coverOf(shelf, rowOf(shelf, ShelfFixture.BOOK)));
	}

	// ---- long-press menus: history ----

	@Test
	public void historyMenuChapterListAndCover() throws Exception {
		AbsListView list = openTab(activity, R.id.eh, 3);
		// "章节列表" opens the chapter screen for the pressed book's folder.
		longPressAndPick(list, rowOf(list, ShelfFixture.BOOK), "章节列表");
		Intent chapters = nextStarted();
		assertOpens(ChapterActivity.class, chapters);
		assertEquals(ShelfFixture.BOOK, chapters.getStringExtra("bookSavePath"));
		longPressAndPick(list, rowOf(list, ShelfFixture.BOOK), "设置封面");
		pickPicture(nextStarted());
		// A cover picked for a book folder is written into the folder as book.img.
		assertTrue(new File(ShelfFixture.bookDir(), "book.img").isFile());
	}

	@Test
	public void historyMenuRenamesTheBookFolder() throws Exception {
		AbsListView list = openTab(activity, R.id.eh, 3);
		longPressAndPick(list, rowOf(list, ShelfFixture.BOOK), "重命名");
		answerDialog("西游记新版");
		// The old folder is gone, so the rename moves the folder rather than copying it.
		assertFalse(ShelfFixture.bookDir().exists());
		assertTrue(new File(AppSettings.aaReadPath, "西游记新版/book.xml").isFile());
		// The history file is rewritten with the new folder name as the entry's title.
		assertTrue(read(new File(AppSettings.aaReadPath, "bookhis.xml")).contains("<title>西游记新版</title>"));
	}

	@Test
	public void historyMenuFolderRenameLeavesTheShelfGroupsWithAllTicked() throws Exception {
		AbsListView list = openTab(activity, R.id.eh, 3);
		longPressAndPick(list, rowOf(list, ShelfFixture.BOOK), "重命名");
		// Renaming from the history tab must leave the shelf's groups intact as well.
		answerDialog("西游记新版");
		ListView groups = (ListView) openGroups().findViewById(R.id.as);
		View all = groups.getAdapter().getView(0, null, groups);
		assertEquals("全部", ((TextView) all.findViewById(R.id.k)).getText().toString());
		// After the rename the all-books entry is ticked, and the count stays at two: all books
		// plus the fixture's group.
		assertTrue(((android.widget.CheckBox) all.findViewById(R.id.j)).isChecked());
		assertEquals(2, groups.getAdapter().getCount());
	}

	@Test
	public void historyMenuRenamesTheTxtBook() throws Exception {
		AbsListView list = openTab(activity, R.id.eh, 3);
		longPressAndPick(list, rowOf(list, ShelfFixture.TXT_NAME), "重命名");
		answerDialog("石头记");
		// A TXT rename changes only its record's name; the file on disk keeps its name.
		assertEquals("石头记", txtRecord().name);
		assertTrue(ShelfFixture.txtFile().isFile());
	}

	@Test
	public void historyMenuDeletesTheEntryButNotTheBook() throws Exception {
		AbsListView list = openTab(activity, R.id.eh, 3);
		longPressAndPick(list, rowOf(list, ShelfFixture.BOOK), "删除");
		answerDialog(null);
		// Deleting from the history removes only the history entry: bookhis.xml drops the book
		// while its folder and book.xml stay.
		assertFalse(read(new File(AppSettings.aaReadPath, "bookhis.xml")).contains(ShelfFixture.BOOK));
		assertTrue(new File(ShelfFixture.bookDir(), "book.xml").isFile());
		// The history list shrinks from three rows to two.
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void inListModeALongPressShowsTheRowButtonsAndTheBackButtonHidesThem() throws Exception {
		// With the history icons off, the history shows as a list, whose long press shows buttons
		// inside the row instead of a menu.
		RuntimeEnvironment.getApplication().getSharedPreferences("aareaderconfig", 0).edit().putBoolean("ishisicons", false).commit();
		AppSettings.loadAllPreferences(RuntimeEnvironment.getApplication());
		activity = StartTest.startMainScreen();
		AbsListView list = openTab(activity, R.id.eh, 3);
		int position = rowOf(list, ShelfFixture.BOOK);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The listener is called directly and must consume the press.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, position, position));
		idle();
		// The row is looked up again after idle, since the list may have rebuilt its children.
		row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertEquals(View.VISIBLE, row.findViewById(R.id.cc).getVisibility());
		row.findViewById(R.id.ce).performClick();
		// The row's R.id.ce button opens the book's reader.
		assertOpens(VipImageActivity.class, nextStarted());
		// While the row buttons show, the toolbar's R.id.a9 hides them.
		activity.findViewById(R.id.a9).performClick();
		idle();
		row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertEquals(View.GONE, row.findViewById(R.id.cc).getVisibility());
	}

	// ---- long-press menus: shelf ----

	@Test
	public void shelfMenuRenamesTheFolderAndItsGroupEntry() throws Exception {
		AbsListView list = openTab(activity, R.id.ei, 3);
		longPressAndPick(list, rowOf(list, ShelfFixture.BOOK), "重命名");
		answerDialog("西游记新版");
		File renamed = new File(AppSettings.aaReadPath, "西游记新版");
		assertTrue(new File(renamed, "book.xml").isFile());
		String groups = read(new File(AppSettings.aaReadPath, AppSettings.assortFileName));
		// The old name is searched for in quotes because the new name contains it; a bare search
		// would always find it.
		assertTrue(groups, groups.contains("西游记新版") && !groups.contains("\"" + ShelfFixture.BOOK + "\""));
	}

	@Test
	public void shelfMenuDeletesTheBookFiles() throws Exception {
		AbsListView list = openTab(activity, R.id.ei, 3);
		longPressAndPick(list, rowOf(list, ShelfFixture.BOOK), "删除书籍文件");
		// The confirmation is answered without typing, as the dialog has no text field.
		answerDialog(null);

		// The files are deleted after the dialog has closed, so the test polls up to 100 times, 50
		// ms apart, until book.xml is gone.
		for (int i = 0; i < 100 && new File(ShelfFixture.bookDir(), "book.xml").exists(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertFalse(new File(ShelfFixture.bookDir(), "c1.txt").exists());
		assertFalse(new File(ShelfFixture.bookDir(), "book.xml").exists());
	}

	@Test
	public void shelfMenuChapterListAndCover() throws Exception {
		AbsListView list = openTab(activity, R.id.ei, 3);
		longPressAndPick(list, rowOf(list, ShelfFixture.BOOK), "章节列表");
		assertOpens(ChapterActivity.class, nextStarted());
		longPressAndPick(list, rowOf(list, ShelfFixture.BOOK), "设置封面");
		pickPicture(nextStarted());
		assertTrue(new File(ShelfFixture.bookDir(), "book.img").isFile());
	}

	@Test
	public void shelfMenuRemovesTheTxtFromTheShelfKeepingTheFile() throws Exception {
		AbsListView list = openTab(activity, R.id.ei, 3);
		longPressAndPick(list, rowOf(list, ShelfFixture.TXT_NAME), "从书架移除");
		// Removing from the shelf deletes the record but leaves the file on disk.
		assertEquals(null, txtRecord());
		assertTrue(ShelfFixture.txtFile().isFile());
	}

	@Test
	public void shelfMenuDeletesTheTxtFile() throws Exception {
		AbsListView list = openTab(activity, R.id.ei, 3);
		longPressAndPick(list, rowOf(list, ShelfFixture.TXT_NAME), "是否删除文件?");
		// This time the file itself goes as well as its record.
		answerDialog(null);
		assertFalse(ShelfFixture.txtFile().exists());
		assertEquals(null, txtRecord());
	}

	@Test
	public void groupsDialogAddsAGroupToAssortJson() throws Exception {
		// The two taps open the shelf tab and then its groups dialog.
		activity.findViewById(R.id.ei).performClick();
		activity.findViewById(R.id.ei).performClick();
		idle();
		Dialog groups = ShadowDialog.getLatestDialog();
		// R.id.au asks for a new group's name, which answerDialog types and confirms.
		groups.findViewById(R.id.au).performClick();
		idle();
		answerDialog("武侠");
		// R.id.av closes the dialog and writes the groups file, which then holds both the new
		// group and the fixture's.
		groups.findViewById(R.id.av).performClick();
		idle();
		String json = read(new File(AppSettings.aaReadPath, AppSettings.assortFileName));
		assertTrue(json, json.contains("武侠") && json.contains(ShelfFixture.GROUP));
	}

	@Test
	public void shelfMenuSetsTheTxtCover() throws Exception {
		AbsListView list = openTab(activity, R.id.ei, 3);
		longPressAndPick(list, rowOf(list, ShelfFixture.TXT_NAME), "设置封面");
		pickPicture(nextStarted());
		// For a TXT book the picked picture's path goes into its record instead of a book.img
		// file.
		assertEquals(pictureFile().getPath(), txtRecord().imgPath);
	}

	/**
	 * The jump list: typing filters its lines, a tap on one opens that entry. The list is looked for among the
	 * dialogs that show, as a main screen of an earlier test can still bring up a dialog of its own.
	 */
	static void jumpTo(String typed) {
		Dialog jump = null;
		// The last showing SearchDialog wins, because later matches overwrite earlier ones.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof com.torberix.fragment.SearchDialog && dialog.isShowing()) {
				jump = dialog;
			}
		}
		assertNotNull("the jump list shows", jump);
		((EditText) jump.findViewById(R.id.bi)).setText(typed);
		ListView lines = (ListView) jump.findViewById(R.id.bj);
		// The typed text must leave exactly one line, which is then clicked at position 0.
		assertEquals(1, lines.getAdapter().getCount());
		lines.performItemClick(lines.getAdapter().getView(0, null, lines), 0, 0);
		idle();
	}

	@Test
	public void historyMenuJumpsToTheTypedBook() throws Exception {
		AbsListView list = openTab(activity, R.id.eh, 3);
		// "跳转到" in the history menu opens the jump list.
		longPressAndPick(list, rowOf(list, ShelfFixture.BOOK), "跳转到");
		jumpTo("红楼");
		// The only line left after typing is a TXT entry, so its reader opens.
		assertOpens(TxtBookActivity.class, nextStarted());
	}

	@Test
	public void pagingButtonsShowPerPageAndHomeOpensTheShelfJumpList() throws Exception {
		openTab(activity, R.id.ei, 3);
		// R.id.dw shows the paging buttons R.id.en and R.id.em on the shelf page.
		activity.findViewById(R.id.dw).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.en).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.em).getVisibility());
		// R.id.eo opens the shelf's jump list; a line picked there opens the book's chapters.
		activity.findViewById(R.id.eo).performClick();
		idle();
		jumpTo(ShelfFixture.BOOK);
		Intent chapters = nextStarted();
		assertOpens(ChapterActivity.class, chapters);
		assertEquals(ShelfFixture.BOOK, chapters.getStringExtra("bookSavePath"));
		openTab(activity, R.id.ej, 2);
		// The paging buttons belong to the shelf page and hide when the bookmark tab opens.
		assertEquals(View.GONE, activity.findViewById(R.id.en).getVisibility());
	}

	/** Two taps on the shelf tab: its groups dialog. */
	Dialog openGroups() {
		activity.findViewById(R.id.ei).performClick();
		activity.findViewById(R.id.ei).performClick();
		// The second tap is handled here, where the looper runs once for both taps.
		idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Waits until the shelf has reloaded to a list holding the one text and not the other. */
	static void waitForShelf(AbsListView list, String shown, String hidden) throws Exception {
		for (int i = 0; i < 100; i++) {
			StringBuilder rows = new StringBuilder();
			// All row texts are joined, so the shown text may be in any row and the hidden one in
			// none.
			for (int j = 0; j < list.getAdapter().getCount(); j++) {
				rows.append(rowText(list, j)).append('\n');
			}
			if (rows.indexOf(shown) >= 0 && rows.indexOf(hidden) < 0) {
				return;
			}
			// Each retry gives the shelf's reload 50 ms and runs the looper, for up to 100
			// retries.
			Thread.sleep(50);
			idle();
		}
		throw new AssertionError("the shelf does not show " + shown + " without " + hidden);
	}

	@Test
	public void pickingAGroupShowsOnlyItsBooks() throws Exception {
		AbsListView shelf = openTab(activity, R.id.ei, 3);
		ListView groups = (ListView) openGroups().findViewById(R.id.as);
		// Tapping the group reloads the shelf with only the books in that group.
		tap(groups, rowOf(groups, ShelfFixture.GROUP));
		waitForShelf(shelf, ShelfFixture.BOOK, ShelfFixture.TXT_NAME);
		// The chosen group is also saved in the groups file.
		assertTrue(read(new File(AppSettings.aaReadPath, AppSettings.assortFileName)).contains("\"current\":1"));
	}

	@Test
	public void movingABookIntoAGroupAndDeletingAGroup() throws Exception {
		Dialog groupsDialog = openGroups();
		ListView groups = (ListView) groupsDialog.findViewById(R.id.as);
		int group = rowOf(groups, ShelfFixture.GROUP);
		// The R.id.n button on the group's row opens the picker for that group's books.
		groups.getAdapter().getView(group, null, groups).findViewById(R.id.n).performClick();
		idle();
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView candidates = (ListView) picker.findViewById(R.id.bk);
		tap(candidates, rowOf(candidates, ShelfFixture.TXT_NAME));
		// After the tap the group's list in the picker holds two books: the book already in the
		// group, as pickingAGroupShowsOnlyItsBooks shows, and the TXT book.
		assertEquals(2, ((ListView) picker.findViewById(R.id.bn)).getAdapter().getCount());
		picker.findViewById(R.id.av).performClick();
		// The picker and then the groups dialog are closed with R.id.av, and the group is written
		// on that close.
		groupsDialog.findViewById(R.id.av).performClick();
		idle();
		String json = read(new File(AppSettings.aaReadPath, AppSettings.assortFileName));
		// The JSON writer may escape slashes as "\/", so both spellings of the path are accepted.
		assertTrue(json, json.contains(ShelfFixture.txtFile().getPath().replace("/", "\\/")) || json.contains(ShelfFixture.txtFile().getPath()));

		groupsDialog = openGroups();
		groups = (ListView) groupsDialog.findViewById(R.id.as);
		// The group row's R.id.m button deletes the group after the confirmation that follows.
		groups.getAdapter().getView(rowOf(groups, ShelfFixture.GROUP), null, groups).findViewById(R.id.m).performClick();
		idle();
		answerDialog(null);
		groupsDialog.findViewById(R.id.av).performClick();
		idle();
		// After the save the group's name is gone from the groups file.
		assertFalse(read(new File(AppSettings.aaReadPath, AppSettings.assortFileName)).contains(ShelfFixture.GROUP));
	}

	// ---- long-press menu: bookmarks ----
	/** The bookmarks of one kind as the app reads them back (1 book marks in bookfav.xml, 2 TXT marks in txtfav.xml). */
	static int storedMarks(int type) {
		java.util.ArrayList marks = new java.util.ArrayList();
		// Any type other than 1 reads the TXT marks.
		if (type == 1) {
			com.torberix.download.BookFileUtil.loadFavorites(marks);
		} else {
			com.torberix.download.BookFileUtil.loadTxtFavorites(marks);
		}
		// Counts the marks as read back from their files, not the rows on screen.
		return marks.size();
	}


	@Test
	public void bookmarkMenuDeletesTheMark() throws Exception {
		AbsListView list = openTab(activity, R.id.ej, 2);
		longPressAndPick(list, rowOf(list, ShelfFixture.BOOK), "删除书签");
		// Only the book's mark goes; the TXT mark stays, and one row remains.
		assertEquals(0, storedMarks(1));
		assertEquals(1, storedMarks(2));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void inListModeTheBookmarkRowDeleteButtonAsksThenDeletes() throws Exception {
		// With bookmark icons off the marks show as a list, whose rows carry their own delete
		// button.
		RuntimeEnvironment.getApplication().getSharedPreferences("aareaderconfig", 0).edit().putBoolean("isfavicons", false).commit();
		AppSettings.loadAllPreferences(RuntimeEnvironment.getApplication());
		activity = StartTest.startMainScreen();
		AbsListView list = openTab(activity, R.id.ej, 2);
		// The button is clicked on a fresh view from the adapter, which works because the view
		// comes back with its listener set.
		list.getAdapter().getView(rowOf(list, ShelfFixture.TXT_NAME), null, list).findViewById(R.id.ac).performClick();
		idle();
		answerDialog(null);
		assertEquals(1, storedMarks(1));
		// Confirming deletes the TXT mark and leaves the book's mark.
		assertEquals(0, storedMarks(2));
	}

	// ---- a TXT handed over by another app ----

	@Test
	public void aTxtOpenedFromAFileManagerOpensAtItsSavedPosition() throws Exception {
		FavDatabase db = new FavDatabase(RuntimeEnvironment.getApplication());
		FavItem item = db.findByPath(ShelfFixture.txtFile().getPath());
		item.position = 12;
		// A saved position of 12 is stored first, so the check below shows that the reader gets it
		// from the record.
		db.save(item, false);
		db.close();
		Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(ShelfFixture.txtFile()));
		// MainActivity receives the file manager's ACTION_VIEW and forwards it to the main screen.
		Activity loading = org.robolectric.Robolectric.buildActivity(MainActivity.class, view).setup().get();
		Intent main = StartTest.waitForNextActivity(loading);
		// The forwarded intent carries the file's plain path under "txtpath".
		assertEquals(ShelfFixture.txtFile().getPath(), main.getStringExtra("txtpath"));
		LoginMainActivity screen = org.robolectric.Robolectric.buildActivity(LoginMainActivity.class, main).setup().get();
		Intent reader = shadowOf(screen).getNextStartedActivity();
		assertOpens(TxtBookActivity.class, reader);
		// The reader receives the canonical form of the path, together with the saved position as
		// a long.
		assertEquals(ShelfFixture.txtFile().getCanonicalPath(), reader.getStringExtra("txtpath"));
		assertEquals(12L, reader.getLongExtra("position", -1));
	}

	// ---- toolbar and Back ----

	@Test
	public void toolbarButtonsOpenTheirScreens() {
		activity.findViewById(R.id.aa).performClick();
		Intent search = nextStarted();
		assertOpens(BookSearchActivity.class, search);
		// The toolbar search starts with an empty search name.
		assertEquals("", search.getStringExtra("searchName"));
		activity.findViewById(R.id.a_).performClick();
		ShadowActivity.IntentForResult files = shadowOf(activity).getNextStartedActivityForResult();
		assertOpens(TxtExplorer.class, files.intent);
		// The file browser and the settings screen are opened for a result, each with its own
		// request code.
		assertEquals(18, files.requestCode);
		activity.findViewById(R.id.ep).performClick();
		assertOpens(TopInfoActivity.class, nextStarted());
		activity.findViewById(R.id.er).performClick();
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertOpens(SettingActivity.class, settings.intent);
		assertEquals(8, settings.requestCode);
	}

	@Test
	public void checkForUpdatesWithoutNetworkOffersTheNetworkSettings() {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Removing every network and the active network info makes the update check find no
		// connection.
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.findViewById(R.id.ac).performClick();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// With no network the check shows the R.id.t2 dialog instead of starting.
		assertEquals(activity.getString(R.string.t2), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The dialog's OK opens the system's wireless settings.
		assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, nextStarted().getAction());
	}

	@Test
	public void checkForUpdatesStartsTheCheckAndShowsItsProgress() throws Exception {
		activity.findViewById(R.id.ac).performClick();
		idle();
		final Dialog progress = ShadowDialog.getLatestDialog();
		// With a network the check shows a DownloadProgressDialog while it runs.
		assertTrue(progress instanceof com.torberix.download.DownloadProgressDialog && progress.isShowing());
		// The check (the book's site can't be reached here) ends and takes its progress away; it reloads the lists
		// of every main screen as it ends, so it is not left to run into the next tests.
		assertTrue(ToolScreens.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The wait ends only when the service has stopped downloading and the progress
				// dialog is gone.
				return !activity.downloadService.isDownloading() && !progress.isShowing();
			}
		}));
	}

	@Test
	public void theSearchKeyOpensSearch() {
		// A full key press, down and then up, goes through dispatchKeyEvent.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH));
		assertOpens(BookSearchActivity.class, nextStarted());
	}

	static void pressBack(LoginMainActivity activity) {
		// onKeyDown is called directly instead of being dispatched, then the looper runs to show
		// the dialog that follows.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void backAsksBeforeLeaving() {
		pressBack(activity);
		AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
		// By default Back asks first and leaves the screen open until the answer.
		assertEquals(activity.getString(R.string.ji), shadowOf(quit).getTitle().toString());
		assertFalse(activity.isFinishing());
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the dialog finishes the screen.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutTheQuitConfirmBackShowsTheExitHintAndASecondBackLeaves() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("aareaderconfig", 0).edit().putBoolean("isExitDialog", false).commit();
		// No restart is needed here: the reloaded setting already takes effect on the next Back
		// press.
		AppSettings.loadAllPreferences(RuntimeEnvironment.getApplication());
		pressBack(activity);
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		// Without the quit dialog, the first Back shows a hint as a message dialog and the screen
		// stays open.
		assertEquals(activity.getString(R.string.jn), ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
		assertFalse(activity.isFinishing());
		// A second Back sent to that hint dialog finishes the screen.
		exit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(activity.isFinishing());
	}
}
