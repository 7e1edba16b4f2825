/*
 * Runs the chapter screen end to end under Robolectric against book sites served locally by
 * StandInServer. Each test reaches a ChapterActivity in one of three ways: a search preview, the
 * shelf, or opening a search result. It then acts through the screen's menus, list rows and
 * dialogs, and polls with StandInSite.waitFor until the download service is idle and the chapter
 * list or the files under AppSettings.aaReadPath show the expected state. Setup starts the site
 * with book 1's third chapter added and connects the download service, and teardown stops
 * whichever server the field holds at the end.
 */
package com.torberix.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;
import com.torberix.StartTest;
import com.torberix.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aareades.R;
import com.torberix.LoginMainActivity;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.readbook.ChapterItem;
import com.torberix.rule.StandInSite;
import com.torberix.vipimage.VipImageActivity;

import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * A found book on its chapter screen: the download service fetches all chapters or a range with progress shown,
 * a downloaded chapter opens in the reader, and the main screen's check for updates brings a new chapter.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterDownloadTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StandInServer server;

	@Before
	public void start() throws Exception {
		// Serves the site from the test's temporary folder; the waits below expect book 1 to list
		// three chapters once this third one is added.
		server = BookSites.start(folder.getRoot(), BookSites.SITE);
		BookSites.addChapter(folder.getRoot(), "1", 3, "第三章 山顶", "山顶上风很大。");
		// Connected before any screen opens, because the tests wait on
		// screen.downloadService.isDownloading().
		BookSites.connectDownloadService();
	}

	@After
	public void stop() {
		StandInSite.stop(server);
	}

	/** Main screen → search → the result → "preview": the chapter screen once its chapter list is in. */
	private ChapterActivity previewFoundBook() throws Exception {
		BookSearchActivity search = BookSites.searchScreen();
		BookSites.search(search, "山间", 1);
		Intent intent = BookSites.openResult(search, 0, "林青", DialogInterface.BUTTON_NEUTRAL);
		// A previewed book is kept under cache/temp rather than under its own name; later checks
		// of the reader's bookSavePath and of the deleted book.xml use this folder.
		assertEquals("cache/temp", intent.getStringExtra("bookSavePath"));
		final ChapterActivity screen = BookSites.open(ChapterActivity.class, intent);
		// Waits for three chapters and an idle service, so the screen's own chapter-list fetch has
		// ended before a test picks a menu item.
		StandInSite.waitFor("the chapter list", () -> screen.chapters != null && screen.chapters.size() == 3
				&& screen.downloadService != null && !screen.downloadService.isDownloading());
		return screen;
	}

	private static void pickFromMoreMenu(ChapterActivity screen, String item) {
		// Clicking R.id.a9 shows a popup, and Robolectric's latest popup window is then searched
		// for its list R.id.fv.
		screen.findViewById(R.id.a9).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) popup.getContentView().findViewById(R.id.fv);
		// Items are matched with equals against the adapter's entries, so the label must be exact;
		// if nothing matches, the test fails instead of tapping another row.
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (item.equals(items.getAdapter().getItem(i))) {
				BookSites.tap(items, i);
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	private static boolean cached(ChapterActivity screen, int position) {
		// Casts the raw list entry to ChapterItem and asks it about the screen's bookSavePath.
		// Callers check chapters.size() first wherever the list may be reloading, because get on a
		// shorter list would throw.
		return ((ChapterItem) screen.chapters.get(position)).isCached(screen.bookSavePath);
	}

	/** Waits for the service to finish, noting what the progress dialog showed meanwhile. */
	private static Set<String> waitShowingProgress(final ChapterActivity screen) throws Exception {
		// Noting starts before the wait so the dialog's first heads are kept; after the service is
		// idle, BookSites.idle() runs the work still queued on the main thread.
		final Set<String> shown = notingProgress(screen.loadingDialog);
		StandInSite.waitFor("the download", () -> !screen.downloadService.isDownloading());
		BookSites.idle();
		return shown;
	}

	/**
	 * The head that the progress dialog shows now and every one it shows from now on, each with the title set just
	 * before it (a look every 50 ms can miss one).
	 */
	private static Set<String> notingProgress(android.app.Dialog progress) {
		// Sorted set: a head shown twice is stored once, so its size counts distinct title/head
		// lines.
		final Set<String> shown = new TreeSet<String>();
		final TextView title = (TextView) progress.findViewById(R.id.gf);
		TextView head = (TextView) progress.findViewById(R.id.ia);
		// The head already on screen is added now, since the listener only sees later changes.
		shown.add(title.getText() + " " + head.getText());
		head.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				// The title is read when the head changes, which pairs each head with the title
				// shown at that moment.
				shown.add(title.getText() + " " + s);
			}
		});
		return shown;
	}

	@Test
	public void downloadingAllChaptersShowsProgressAndADownloadedChapterOpensInTheReader() throws Exception {
		ChapterActivity screen = previewFoundBook();
		// A fresh preview has no chapter text stored yet.
		assertFalse(cached(screen, 0));
		// The progress dialog must be showing as soon as the menu pick returns, before any wait.
		pickFromMoreMenu(screen, "下载全部章节");
		assertTrue(screen.loadingDialog.isShowing());
		Set<String> shown = waitShowingProgress(screen);
		// chapters still to fetch as each one starts ("剩余2/3", "剩余1/3", "剩余0/3"), then the end of the task
		assertTrue(shown.toString(), shown.contains("山间小记 剩余2/3") && shown.contains("山间小记 剩余0/3") && shown.size() > 3);
		final ChapterActivity reloaded = screen;
		// In each && chain the size check comes first, so cached() is never asked about a position
		// the reloading list does not hold yet.
		StandInSite.waitFor("all chapters cached", () -> reloaded.chapters.size() == 3 && cached(reloaded, 0) && cached(reloaded, 1) && cached(reloaded, 2));

		ListView list = screen.chapterListView;
		BookSites.tap(list, 1);
		// Tapping a cached row starts the reader directly with the row's position and the preview
		// folder; no download question is asked.
		Intent reader = shadowOf(screen).getNextStartedActivity();
		assertEquals(VipImageActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(1, reader.getIntExtra("position", -1));
		assertEquals("cache/temp", reader.getStringExtra("bookSavePath"));
	}

	@Test
	public void theBooksDetailsShowWhileNoDownloadRuns() throws Exception {
		ChapterActivity screen = previewFoundBook();
		BookSites.idle();
		// The screen's R.id.k and R.id.b0 views are read; b0 carries the 作者： prefix before the
		// author's name.
		TextView name = (TextView) screen.findViewById(R.id.k);
		TextView author = (TextView) screen.findViewById(R.id.b0);
		assertTrue(name.isShown() && author.isShown());
		assertEquals("山间小记", name.getText().toString());
		assertEquals("作者：林青", author.getText().toString());
	}

	@Test
	public void theProgressDialogsStopButtonEndsTheDownloadAndALaterOneFetchesTheRest() throws Exception {
		// Book 3 gets twelve chapters, so a full download is still running when the stop button is
		// pressed. Its book.txt holds the two lines that the search for 长篇 and the author 林青 rely
		// on.
		File book = new File(folder.getRoot(), "books/3");
		book.mkdirs();
		Files.write(new File(book, "book.txt").toPath(), "长篇故事\n林青\n".getBytes("UTF-8"));
		for (int i = 1; i <= 12; i++) {
			BookSites.addChapter(folder.getRoot(), "3", i, "第" + i + "章", "第" + i + "章的正文。");
		}
		BookSearchActivity search = BookSites.searchScreen();
		BookSites.search(search, "长篇", 1);
		final ChapterActivity screen = BookSites.open(ChapterActivity.class, BookSites.openResult(search, 0, "林青", DialogInterface.BUTTON_NEUTRAL));
		StandInSite.waitFor("the chapter list", () -> screen.chapters != null && screen.chapters.size() == 12
				&& !screen.downloadService.isDownloading());

		pickFromMoreMenu(screen, "下载全部章节");
		// The stop button R.id.aa is pressed straight after the download starts, with no wait; the
		// check below only needs fewer than twelve chapters cached.
		screen.loadingDialog.findViewById(R.id.aa).performClick();
		StandInSite.waitFor("the download ends", () -> !screen.downloadService.isDownloading());
		// ChapterActivity.loading is a static flag; waiting for it to be false and for twelve rows
		// means the list was reloaded after the stop.
		StandInSite.waitFor("the list is back", () -> !ChapterActivity.loading && screen.chapters.size() == 12);
		int got = 0;
		for (int i = 0; i < 12; i++) {
			got += cached(screen, i) ? 1 : 0;
		}
		assertTrue("stopped after " + got, got < 12);

		// A second full download must fetch what is still missing; the wait below times out if any
		// position stays uncached.
		pickFromMoreMenu(screen, "下载全部章节");
		waitShowingProgress(screen);
		StandInSite.waitFor("all chapters", () -> {
			for (int i = 0; i < 12; i++) {
				if (screen.chapters.size() != 12 || !cached(screen, i)) {
					return false;
				}
			}
			return true;
		});
	}

	/** A book folder as the download service leaves it: book.xml with chapters of the address, auto-update on. */
	private static void shelfBook(String name, String address, int count) throws Exception {
		BookInfo info = new BookInfo();
		info.bookName = name;
		info.bookPath = address;
		ArrayList chapters = new ArrayList();
		for (int i = 1; i <= count; i++) {
			ChapterItem chapter = new ChapterItem();
			chapter.name = "第" + i + "章";
			chapter.dir = address + i + ".html";
			chapters.add(chapter);
		}
		new File(AppSettings.aaReadPath, name).mkdirs();
		BookFileUtil.saveBookXml(name, info, chapters);
		BookFileUtil.saveBookState(name, info);
	}

	/** Main screen → shelf tab → long press on the book → "章节列表". */
	private static ChapterActivity chapterListFromShelf(LoginMainActivity main, String name) throws Exception {
		// StartTest.openTab is found with getDeclaredMethod and opened with setAccessible so it
		// can be called whatever its access. It is then invoked with the main screen, R.id.ei and
		// 2, and its result is used as the shelf list.
		java.lang.reflect.Method openTab = Class.forName("com.torberix.StartTest").getDeclaredMethod("openTab", LoginMainActivity.class, int.class, int.class);
		openTab.setAccessible(true);
		android.widget.AbsListView shelf = (android.widget.AbsListView) openTab.invoke(null, main, R.id.ei, 2);
		for (int i = 0; i < shelf.getAdapter().getCount(); i++) {
			// Rows are matched with contains, so the first row holding the name wins; a name
			// contained in an earlier row's book name would pick that book.
			if (BookSites.rowText(shelf, i).contains(name)) {
				BookSites.longPressAndPick(shelf, i, "章节列表");
				// The long-press pick makes the main screen start the chapter screen, which is
				// built from that Intent.
				return BookSites.open(ChapterActivity.class, shadowOf(main).getNextStartedActivity());
			}
		}
		throw new AssertionError("no shelf row " + name);
	}

	/** Waits for an alert whose message holds the text; its message. */
	private static String waitForAlert(final String text) throws Exception {
		// String.valueOf turns a missing message into "null", so the condition never throws while
		// some other dialog is the latest.
		StandInSite.waitFor("an alert with " + text, () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing()
				&& String.valueOf(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).contains(text));
		return shadowOf(BookSites.latestAlert()).getMessage().toString();
	}

	@Test
	public void aShelfBookOfAnUnknownSiteOrWhoseSitePageIsGoneOrShorterSaysSo() throws Exception {
		// 无站之书 points at a host that no site rule covers; 失踪之书 points at the served host but at
		// book 9, which this test never adds.
		shelfBook("无站之书", "http://www.nowhere.example/book/9/", 1);
		shelfBook("失踪之书", "http://" + BookSites.SITE + "/book/9/", 1);
		// four chapters here, three on the site
		shelfBook("山间小记", "http://" + BookSites.SITE + "/book/1/", 4);
		LoginMainActivity main = StartTest.startMainScreen();

		chapterListFromShelf(main, "无站之书");
		waitForAlert("找不到这本书的书站规则");

		final ChapterActivity gone = chapterListFromShelf(main, "失踪之书");
		StandInSite.waitFor("the chapter list", () -> gone.chapters != null && gone.chapters.size() == 1 && gone.downloadService != null);
		// R.id.a8 starts a check of this one book; the alert names the book and reports no new
		// chapters.
		gone.findViewById(R.id.a8).performClick();
		String message = waitForAlert("失踪之书");
		assertTrue(message, message.contains("没有新章节"));
		// The failed check leaves the stored chapter count at the one chapter shelfBook wrote.
		assertEquals(1, new BookXmlParser("失踪之书", new ArrayList()).getBookInfo().totalchapter);

		final ChapterActivity shorter = chapterListFromShelf(main, "山间小记");
		StandInSite.waitFor("the chapter list", () -> shorter.chapters != null && shorter.chapters.size() == 4 && shorter.downloadService != null);
		shorter.findViewById(R.id.a8).performClick();
		message = waitForAlert("山间小记");
		// Four chapters locally against three on the site: the alert shows both counts and
		// book.xml keeps all four.
		assertTrue(message, message.contains("本地章节4") && message.contains("网上章节3"));
		assertEquals(4, new BookXmlParser("山间小记", new ArrayList()).getBookInfo().totalchapter);
	}

	/** A book with no site address has nothing to fetch: a range queues nothing and its chapter list stays. */
	@Test
	public void aRangeForABookWithoutAnAddressLeavesTheListInPlace() throws Exception {
		// With an empty address the chapter dirs are just 1.html and 2.html, with no site to fetch
		// them from.
		shelfBook("无址之书", "", 2);
		final ChapterActivity screen = chapterListFromShelf(StartTest.startMainScreen(), "无址之书");
		StandInSite.waitFor("the chapter list", () -> screen.chapters != null && screen.chapters.size() == 2 && screen.downloadService != null);
		pickFromMoreMenu(screen, "下载指定范围");
		pickRange(1, 2);
		BookSites.idle();
		assertFalse(screen.downloadService.isDownloading());
		assertEquals(2, screen.chapterListView.getAdapter().getCount());
	}

	@Test
	public void aRangeDownloadsOnlyThoseChapters() throws Exception {
		ChapterActivity screen = previewFoundBook();
		pickFromMoreMenu(screen, "下载指定范围");
		// The range is 1-based: 2 to 3 means list positions 1 and 2, so position 0 must stay
		// uncached.
		pickRange(2, 3);
		waitShowingProgress(screen);
		final ChapterActivity reloaded = screen;
		StandInSite.waitFor("chapters 2 and 3 cached", () -> reloaded.chapters.size() == 3 && cached(reloaded, 1) && cached(reloaded, 2));
		assertFalse(cached(screen, 0));

		// Leaving the previewed book offers to save it under its name.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		BookSites.idle();
		// BUTTON_NEUTRAL on the save question stores the book under its own name in
		// AppSettings.aaReadPath.
		BookSites.press(BookSites.latestAlert(), DialogInterface.BUTTON_NEUTRAL);
		final File saved = new File(AppSettings.aaReadPath, "山间小记");
		// book.xml must list all three chapters, while only the two downloaded chapters have .txt
		// files.
		StandInSite.waitFor("the saved book", () -> read(new File(saved, "book.xml")).contains("第三章 山顶")
				&& saved.list((dir, name) -> name.endsWith(".txt")).length == 2);
	}

	@Test
	public void theMoreMenuRefreshesTheCatalogueDownloadsChosenChaptersAndDeletesTheBook() throws Exception {
		final ChapterActivity screen = previewFoundBook();
		// Chapter 4 appears on the site only after the preview has listed three, so only the
		// refresh can bring it in.
		BookSites.addChapter(folder.getRoot(), "1", 4, "第四章 下山", "天黑前回到了村里。");
		pickFromMoreMenu(screen, "刷新目录");
		StandInSite.waitFor("the new chapter listed", () -> !ChapterActivity.loading && screen.chapters.size() == 4);
		assertEquals("第四章 下山", ((ChapterItem) screen.chapters.get(3)).name);

		pickFromMoreMenu(screen, "选择章节下载");
		ChapterSelectDialog choose = (ChapterSelectDialog) ShadowDialog.getLatestDialog();
		// Row 3 of the choice list R.id.a7 is the new fourth chapter; R.id.aa confirms the choice.
		BookSites.tap((ListView) choose.findViewById(R.id.a7), 3);
		choose.findViewById(R.id.aa).performClick();
		StandInSite.waitFor("the chosen chapter", () -> !ChapterActivity.loading && screen.chapters.size() == 4 && cached(screen, 3));
		assertFalse(cached(screen, 0) || cached(screen, 1) || cached(screen, 2));

		pickFromMoreMenu(screen, "删除本书");
		// Confirming the delete finishes the screen and removes the preview's book.xml under
		// cache/temp.
		BookSites.press(BookSites.latestAlert(), DialogInterface.BUTTON_POSITIVE);
		StandInSite.waitFor("the screen closes", () -> screen.isFinishing());
		assertFalse(new File(AppSettings.aaReadPath, "cache/temp/book.xml").exists());
	}

	/** Main screen → search (over both sites) → the first site's result → "open": the new book, downloaded. */
	private ChapterActivity openDownloadedBook(final BookSearchActivity search) throws Exception {
		// The search waits for as many result sets as there are site configs. The row naming 书站1
		// is then chosen: row 0 if it names that site, otherwise row 1.
		ListView results = BookSites.search(search, "山间", Sitemanager.getConfigs().size());
		int row = BookSites.rowText(results, 0).contains("书站1") ? 0 : 1;
		// Opened without a button argument, unlike the preview; the wait needs the third chapter
		// cached, and later tests read the book back from book.xml under 山间小记.
		final ChapterActivity screen = BookSites.open(ChapterActivity.class, BookSites.openResult(search, row, "林青"));
		StandInSite.waitFor("the new book's chapters", () -> screen.chapters != null && screen.chapters.size() == 3
				&& cached(screen, 2) && !screen.downloadService.isDownloading());
		return screen;
	}

	@Test
	public void aChapterIsRenamedByLongPressAndTheAuthorEditedAndBothAreSaved() throws Exception {
		ChapterActivity screen = openDownloadedBook(BookSites.searchScreen());
		// BookSites.answer fills the prompt opened first by the rename pick and then by R.id.b8.
		BookSites.longPressAndPick(screen.chapterListView, 1, "重命名");
		BookSites.answer("第二章 小溪");
		screen.findViewById(R.id.b8).performClick();
		BookSites.answer("林青青");
		assertEquals("作者：林青青", ((TextView) screen.findViewById(R.id.b0)).getText().toString());

		ArrayList chapters = new ArrayList();
		// Both edits are read back from book.xml, not from the screen, so they must have been
		// saved.
		BookXmlParser saved = new BookXmlParser("山间小记", chapters);
		assertEquals("林青青", saved.getBookInfo().author);
		assertEquals("第二章 小溪", ((ChapterItem) chapters.get(1)).name);
	}

	private static void pickRange(int from, int to) {
		// Takes the latest dialog as the range picker. R.id.h9 gets the first chapter and R.id.h_
		// the last, both 1-based as the tests pass them.
		android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		((NumberPicker) picker.findViewById(R.id.h9)).setCurrent(from);
		((NumberPicker) picker.findViewById(R.id.h_)).setCurrent(to);
		BookSites.press(picker, DialogInterface.BUTTON_POSITIVE);
	}

	private static ArrayList savedChapters() {
		ArrayList saved = new ArrayList();
		// BookXmlParser fills the given list in its constructor, and the parser object is then
		// dropped.
		new BookXmlParser("山间小记", saved);
		return saved;
	}

	private static String names(ArrayList chapters) {
		// Each name is followed by ';', so two chapters give "第一章 出门;第二章 溪边;" and an empty list
		// gives "".
		StringBuilder out = new StringBuilder();
		for (Object chapter : chapters) {
			out.append(((ChapterItem) chapter).name).append(';');
		}
		return out.toString();
	}

	/**
	 * Confirms the chapter task's question and waits as a user must: its progress dialog closes after it has saved
	 * book.xml, and then the list is reloaded (cleared, then filled) with this many chapters.
	 */
	private static void confirmTask(String what, ChapterActivity screen, int chapters, Callable<Boolean> done) throws Exception {
		BookSites.press(BookSites.latestAlert(), DialogInterface.BUTTON_POSITIVE);
		// Read right after the press, when the latest dialog is the task's progress dialog; the
		// wait needs to see that dialog closed.
		final android.app.Dialog task = ShadowDialog.getLatestDialog();
		// done.call() runs last, so it only reads book.xml once the reload has reached the
		// expected size.
		StandInSite.waitFor(what, () -> !task.isShowing() && !ChapterActivity.loading && screen.chapters.size() == chapters && done.call());
	}

	@Test
	public void theMoreMenuClearsChapterTextsAndRemovesChapters() throws Exception {
		final ChapterActivity screen = openDownloadedBook(BookSites.searchScreen());
		// Clearing the chapters before the current one (the first) keeps them listed without their text.
		screen.currentPosition = 1;
		// With currentPosition 1, only position 0 lies before the current chapter, and the range 1
		// to 1 picks it; the two later chapters keep their text.
		pickFromMoreMenu(screen, "清除前面章节的内容");
		pickRange(1, 1);
		confirmTask("the first chapter's text gone", screen, 3, () -> !cached(screen, 0));
		assertTrue(cached(screen, 1) && cached(screen, 2));

		// Removing a range drops those chapters from the book.
		pickFromMoreMenu(screen, "删除指定范围的章节");
		pickRange(3, 3);
		// Deleting chapter 3 leaves the first two in book.xml, in their order.
		confirmTask("two chapters left in book.xml", screen, 2, () -> names(savedChapters()).equals("第一章 出门;第二章 溪边;"));

		// Removing chosen chapters.
		pickFromMoreMenu(screen, "选择章节删除");
		ChapterSelectDialog choose = (ChapterSelectDialog) ShadowDialog.getLatestDialog();
		// Row 0 is 第一章. Once it is removed, 第二章 溪边 moves to position 0 and keeps its text, so
		// cached(screen, 0) holds afterwards.
		BookSites.tap((ListView) choose.findViewById(R.id.a7), 0);
		choose.findViewById(R.id.aa).performClick();
		// Runs the main-thread work of the confirm so that its question is the latest alert when
		// confirmTask presses it.
		BookSites.idle();
		confirmTask("one chapter left in book.xml", screen, 1, () -> names(savedChapters()).equals("第二章 溪边;"));
		assertTrue(cached(screen, 0));
	}

	/** The same books on two sites ("书站1" and "书站2"). */
	private void restartWithTwoSites() throws Exception {
		// Stops the one-site server first. The new server serves a fresh folder for both hosts, so
		// book 1's third chapter has to be added there again.
		StandInSite.stop(server);
		File two = folder.newFolder("two");
		server = BookSites.start(two, BookSites.SITE, "www.other-site.example");
		BookSites.addChapter(two, "1", 3, "第三章 山顶", "山顶上风很大。");
		BookSites.connectDownloadService();
	}

	@Test
	public void aFoundBookAlreadyOnTheShelfIsSavedUnderAnotherNameOrContinuedFromAnotherSite() throws Exception {
		restartWithTwoSites();
		final BookSearchActivity search = BookSites.searchScreen();
		openDownloadedBook(search).finish();
		// read up to its second chapter
		BookInfo read = new BookInfo();
		// currentchapter is 0-based: 1 is the second chapter, 第二章 溪边, which the chapter choice
		// later offers.
		read.currentchapter = 1;
		BookFileUtil.saveBookHis("山间小记", read);
		// The search screen still lists both sites' results from the first search; the other
		// site's row is found by its 书站2 text.
		ListView results = (ListView) search.findViewById(R.id.bj);
		int other = BookSites.rowText(results, 0).contains("书站2") ? 0 : 1;

		// Save as: a new name opens the found book as a new one under that name.
		BookSites.tap(results, other);
		assertTrue(shadowOf(BookSites.latestAlert()).getMessage().toString().contains("已在书架上"));
		// BUTTON_NEGATIVE on the already-on-shelf question saves the book under a new name. That
		// name goes into bookSavePath, while bookPath is the other site's book address.
		BookSites.press(BookSites.latestAlert(), DialogInterface.BUTTON_NEGATIVE);
		BookSites.answer("山间小记二");
		Intent saveAs = shadowOf(search).getNextStartedActivity();
		assertEquals("山间小记二", saveAs.getStringExtra("bookSavePath"));
		assertEquals("http://www.other-site.example/book/1/", saveAs.getStringExtra("bookPath"));

		// Download → choose the starting chapter: the other site's list, the book's current chapter offered.
		BookSites.addChapter(new File(folder.getRoot(), "two"), "1", 1, "第一章 出门", "雾散了。");
		// Site two's first chapter now has the text 雾散了。, so the final check can tell a refetched
		// first chapter from the first site's copy.
		BookSites.tap(results, other);
		// Positive on the shelf question, then negative on the next alert, leads to the chapter
		// choice dialog, which is recognized by its R.id.d9 view.
		BookSites.press(BookSites.latestAlert(), DialogInterface.BUTTON_POSITIVE);
		BookSites.press(BookSites.latestAlert(), DialogInterface.BUTTON_NEGATIVE);
		StandInSite.waitFor("the chapter choice", () -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.d9) != null);
		android.app.Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) confirm.findViewById(R.id.ah)).getText().toString().contains("第二章 溪边"));
		// its box "下载全部章节" starts ticked: every chapter is fetched anew, the first one too
		assertTrue(((CheckBox) confirm.findViewById(R.id.x)).isChecked());
		confirm.findViewById(R.id.ac).performClick();
		final ShadowActivity shadow = shadowOf(search);
		// A one-element array lets the lambda keep the Intent it polls for. getNextStartedActivity
		// hands each Intent out once, so the first non-null one must be stored.
		final Intent[] chapters = new Intent[1];
		StandInSite.waitFor("the chapter screen", () -> (chapters[0] = shadow.getNextStartedActivity()) != null);
		assertEquals(ChapterActivity.class.getName(), chapters[0].getComponent().getClassName());
		// After this screen finishes, the book's stored address is the other site's, and its first
		// page holds site two's text.
		assertTrue(chapters[0].getBooleanExtra("isoverchapter", false));
		final ChapterActivity screen = BookSites.open(ChapterActivity.class, chapters[0]);
		StandInSite.waitFor("the book from the other site", () -> screen.chapters != null && screen.chapters.size() == 3
				&& cached(screen, 2) && !screen.downloadService.isDownloading());
		ArrayList saved = new ArrayList();
		BookInfo book = new BookXmlParser("山间小记", saved).getBookInfo();
		assertEquals("http://www.other-site.example/book/1/", book.bookPath);
		assertTrue(read(new File(AppSettings.aaReadPath, "山间小记/" + ((ChapterItem) saved.get(0)).getPage(0))).contains("雾散了"));
	}

	@Test
	public void aChapterIsReplacedWithTheSameChapterFromAnotherSite() throws Exception {
		restartWithTwoSites();
		replaceSecondChapter(openDownloadedBook(BookSites.searchScreen()));

		ArrayList chapters = new ArrayList();
		new BookXmlParser("山间小记", chapters);
		// Only the replaced chapter points at the other site; the chapter after it keeps the first
		// site's address.
		assertEquals("http://www.other-site.example/book/1/2.html", ((ChapterItem) chapters.get(1)).dir);
		assertEquals("http://" + BookSites.SITE + "/book/1/3.html", ((ChapterItem) chapters.get(2)).dir);
	}

	@Test
	public void aPreviewedBooksChapterFromAnotherSiteKeepsItsText() throws Exception {
		restartWithTwoSites();
		replaceSecondChapter(previewFoundBook());
		ArrayList chapters = new ArrayList();
		new BookXmlParser("cache/temp", chapters);
		// For a previewed book, the replaced chapter's page is stored under cache/temp and must
		// hold the fetched text.
		assertTrue(read(new File(AppSettings.aaReadPath, "cache/temp/" + ((ChapterItem) chapters.get(1)).getPage(0))).contains("走到溪边"));
	}

	/** The second chapter's menu → "在其他书站搜索本章" → the other site's result → confirm: the reader opens on it. */
	private static void replaceSecondChapter(ChapterActivity screen) throws Exception {
		BookSites.longPressAndPick(screen.chapterListView, 1, "在其他书站搜索本章");
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertTrue(intent.getBooleanExtra("issignalchapter", false));
		final BookSearchActivity search = BookSites.open(BookSearchActivity.class, intent);
		// Waits for results from both sites, then picks site two's row whichever position it has.
		ListView results = BookSites.results(search, 2);
		int other = BookSites.rowText(results, 0).contains("书站2") ? 0 : 1;
		BookSites.tap(results, other);
		// The other site's chapter list comes up with the same chapter chosen; confirming fetches it into the book.
		StandInSite.waitFor("the replace question", () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing()
				&& String.valueOf(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).contains("第二章 溪边"));
		BookSites.press(BookSites.latestAlert(), DialogInterface.BUTTON_POSITIVE);
		final ShadowActivity shadow = shadowOf(search);
		final Intent[] reader = new Intent[1];
		StandInSite.waitFor("the reader", () -> (reader[0] = shadow.getNextStartedActivity()) != null);
		assertEquals(VipImageActivity.class.getName(), reader[0].getComponent().getClassName());
		// The reader opens on position 1, the replaced chapter.
		assertEquals(1, reader[0].getIntExtra("position", -1));
	}

	@Test
	public void anUncachedChapterIsOfferedForDownloadAndOpensInTheReaderWhenItArrives() throws Exception {
		ChapterActivity screen = previewFoundBook();
		// Position 2 is uncached in a fresh preview, so tapping it raises a question that names
		// the chapter.
		BookSites.tap(screen.chapterListView, 2);
		assertTrue(shadowOf(BookSites.latestAlert()).getMessage().toString().contains("第三章 山顶"));
		BookSites.press(BookSites.latestAlert(), DialogInterface.BUTTON_POSITIVE);
		final ShadowActivity shadow = shadowOf(screen);
		final Intent[] reader = new Intent[1];
		StandInSite.waitFor("the reader", () -> (reader[0] = shadow.getNextStartedActivity()) != null);
		assertEquals(VipImageActivity.class.getName(), reader[0].getComponent().getClassName());
		assertEquals(2, reader[0].getIntExtra("position", -1));
		// Only the tapped chapter is fetched; position 1 stays uncached.
		assertTrue(cached(screen, 2));
		assertFalse(cached(screen, 1));
	}

	@Test
	public void aNewChapterOnTheSiteArrivesThroughTheMainScreensCheckForUpdatesWhenTheBookIsSetToUpdate() throws Exception {
		// This test starts the main screen itself because that screen's update button R.id.ac is
		// clicked below.
		LoginMainActivity main = StartTest.startMainScreen();
		BookSearchActivity search = BookSites.searchScreen(main);
		BookSites.search(search, "山间", 1);
		final ChapterActivity screen = BookSites.open(ChapterActivity.class, BookSites.openResult(search, 0, "林青"));
		final File book = new File(AppSettings.aaReadPath, "山间小记");
		StandInSite.waitFor("the new book's chapters", () -> screen.chapters != null && screen.chapters.size() == 3
				&& cached(screen, 2) && !screen.downloadService.isDownloading());
		BookSites.addChapter(folder.getRoot(), "1", 4, "第四章 下山", "天黑前回到了村里。");
		final File xml = new File(book, "book.xml");

		// With its auto-update box cleared the book is left out of the check.
		((CheckBox) screen.findViewById(R.id.b5)).performClick();
		// Clearing R.id.b5 writes status 1 to book.state at once; the status is read back here
		// before the check runs.
		assertEquals("book.state says off", 1, BookFileUtil.readBookStatus("山间小记"));
		// the click queues the check and starts the service's worker before it returns
		main.findViewById(R.id.ac).performClick();
		StandInSite.waitFor("the check", () -> !screen.downloadService.isDownloading());
		// With auto-update off, the new fourth chapter must not reach book.xml.
		assertFalse(read(xml).contains("第四章 下山"));

		((CheckBox) screen.findViewById(R.id.b5)).performClick();
		// A progress dialog closing on any screen stops the progress lines of all (one shared flag), so the
		// chapter screen's own dialog must be closed before the main screen's shows.
		StandInSite.waitFor("the chapter screen's progress to close", () -> !screen.loadingDialog.isShowing());
		// Clicked only after the chapter screen's dialog has closed, for the reason given in the
		// comment above.
		main.findViewById(R.id.ac).performClick();
		// the main screen's progress dialog follows the check
		final android.app.Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof DownloadProgressDialog);
		final Set<String> shown = notingProgress(progress);
		// the chapter's file may be listed before its text is written
		StandInSite.waitFor("the fourth chapter", () -> read(xml).contains("第四章 下山")
				&& book.list((dir, name) -> name.endsWith(".txt")).length == 4 && pages(book).contains("天黑前回到了村里"));
		// 剩余0/1: one chapter was queued for this book, and none are left once it starts.
		assertTrue(shown.toString(), shown.contains("山间小记 剩余0/1"));
	}

	private static String pages(File book) throws Exception {
		// Joins every chapter file. The order from listFiles does not matter, because callers only
		// search the result for a text.
		String page = "";
		for (File file : book.listFiles((dir, name) -> name.endsWith(".txt"))) {
			page += read(file);
		}
		return page;
	}

	private static String read(File file) throws Exception {
		// A missing file reads as "", so polling conditions can call this before the file exists.
		return file.isFile() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
	}
}
