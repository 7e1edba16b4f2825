/*
 * Imports books the tests build through the local-files explorer TxtExplorer, then checks the
 * files under AppSettings.aaReadPath, the Intent the main screen starts and what the reader shows.
 * The books are EPUB via epublib, hand-assembled UMD and PalmDOC bytes, a bundled CHM and plain
 * TXT. The usual path is: importFromLocalFiles or importByPath for the explorer, idleUntil it
 * finishes, returnToMainScreen to hand over its result, then build the started ChapterActivity or
 * reader with Robolectric. importFromLocalFiles sets the main and pick fields that
 * returnToMainScreen and shelf() read, so it must run before them in a test. Helpers of other test
 * classes are reached by name, through LocalBooks.start and tools.
 */
package com.torberix.lbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.aareades.R;
import com.torberix.LoginMainActivity;
import com.torberix.download.ChapterActivity;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.VipImageActivity;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Importing books from the main screen's local-files button: each format made by the test, then listed and opened. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookImportTest {
	LoginMainActivity main;
	/**
	 * The result request the main screen made for the explorer; returnToMainScreen answers it.
	 */
	ShadowActivity.IntentForResult pick;

	/** Main screen → local files → the file → OK on the import question; returns the explorer once it is done. */
	TxtExplorer importFromLocalFiles(File file) throws Exception {
		main = (LoginMainActivity) LocalBooks.start("startMainScreen", new Class[0]);
		// Points the explorer's root at the file's folder so the file appears among its rows.
		AppSettings.sdcardRoot = file.getParent() + "/";
		main.findViewById(R.id.a_).performClick();
		pick = shadowOf(main).getNextStartedActivityForResult();
		// Built from the very Intent the main screen started for a result.
		TxtExplorer explorer = Robolectric.buildActivity(TxtExplorer.class, pick.intent).setup().get();
		// Tapping the file raises the import question, and OK is pressed on the next line; callers
		// then wait for the explorer to finish.
		LocalBooks.tapFile(explorer.getListView(), file.getName());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return explorer;
	}

	/** Hands the explorer's result to the main screen, which opens the book; returns the Intent it starts. */
	Intent returnToMainScreen(TxtExplorer explorer) {
		Instrumentation instrumentation = new Instrumentation();
		// The screen is paused before the result is delivered and resumed after it. The main
		// screen then starts the book's screen, whose Intent is returned.
		instrumentation.callActivityOnPause(main);
		shadowOf(main).receiveResult(pick.intent, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
		instrumentation.callActivityOnResume(main);
		return shadowOf(main).getNextStartedActivity();
	}

	/** Back on the main screen after the book was opened: the shelf tab's rows (the first is the online books entry), joined. */
	String shelf() throws Exception {
		// Takes the main screen through stop, restart, start and resume before the shelf tab is
		// read.
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnStop(main);
		instrumentation.callActivityOnRestart(main);
		instrumentation.callActivityOnStart(main);
		instrumentation.callActivityOnResume(main);
		// Opens tab 2 of R.id.ei through the helper named openTab, whose list is then read row by
		// row.
		AbsListView list = (AbsListView) LocalBooks.start("openTab", new Class[] { LoginMainActivity.class, int.class, int.class }, main, R.id.ei, 2);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.append(LocalBooks.start("rowText", new Class[] { AbsListView.class, int.class }, list, i)).append('\n');
		}
		return rows.toString();
	}

	/** The text the book reader shows: a local book's chapters are shown by its TXT view. */
	static String pageOf(VipImageActivity reader) throws Exception {
		// txtview is read by reflection. While it is still null the page reads as "", so idleUntil
		// can keep polling.
		java.lang.reflect.Field f = VipImageActivity.class.getDeclaredField("txtview");
		f.setAccessible(true);
		ReadView view = (ReadView) f.get(reader);
		return view == null ? "" : view.getPageContent();
	}

	static File epub(String title, String... chapters) throws Exception {
		Book book = new Book();
		// Each book has a title, a two-part author and a 20×30 PNG cover. Chapter i goes into
		// section 第i章, stored as ci.xhtml; the second chapter, for example, is c2.xhtml titled
		// 第2章.
		book.getMetadata().addTitle(title);
		book.getMetadata().addAuthor(new Author("测试", "作者"));
		book.setCoverImage(new Resource(png(20, 30), "cover.png"));
		for (int i = 0; i < chapters.length; i++) {
			// The chapter text is spliced into the <p> without escaping, so a caller can pass
			// markup, as the spaces test does.
			String html = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>c</title></head><body><p>" + chapters[i] + "</p></body></html>";
			book.addSection("第" + (i + 1) + "章", new Resource(html.getBytes("UTF-8"), "c" + (i + 1) + ".xhtml"));
		}
		File file = LocalBooks.sdcard(title + ".epub");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		new EpubWriter().write(book, out);
		out.close();
		return file;
	}

	@Test
	public void epubBecomesAShelfBookWhoseChaptersOpenInTheReader() throws Exception {
		File file = epub("电子书测试", "第一章开始的第一段文字。", "第二章里的文字。");
		TxtExplorer explorer = importFromLocalFiles(file);
		LocalBooks.idleUntil(() -> explorer.isFinishing());
		Intent chapters = returnToMainScreen(explorer);
		assertEquals(ChapterActivity.class.getName(), chapters.getComponent().getClassName());
		assertEquals("电子书测试", chapters.getStringExtra("bookName"));
		// The local flag file and a non-empty book.img from the cover show that the EPUB became a
		// local shelf book.
		assertTrue(new File(AppSettings.aaReadPath, "电子书测试/" + AppSettings.localFlagFileName).exists());
		assertTrue(new File(AppSettings.aaReadPath, "电子书测试/book.img").length() > 0);
		String shelf = shelf();
		assertTrue(shelf, shelf.contains("电子书测试"));

		ChapterActivity screen = Robolectric.buildActivity(ChapterActivity.class, chapters).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.b9);
		LocalBooks.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the second chapter, whose text the reader must show.
		shadowOf(list).performItemClick(1);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(VipImageActivity.class.getName(), open.getComponent().getClassName());
		VipImageActivity reader = Robolectric.buildActivity(VipImageActivity.class, open).setup().get();
		LocalBooks.idleUntil(() -> pageOf(reader).contains("第二章里的文字"));
		assertTrue(pageOf(reader), pageOf(reader).contains("第二章里的文字"));
	}

	/** An EPUB chapter's words keep their spaces, and a paragraph followed by a div block shows as two lines in the reader. */
	@Test
	public void epubChapterKeepsItsSpacesAndItsParagraphLines() throws Exception {
		// The text closes the <p>, adds a <div> and opens a new <p>, so the body becomes <p>Marta
		// climbed the hill.</p><div>She saw the sea.</div><p></p>.
		File file = epub("Hills", "Marta climbed the hill.</p><div>She saw the sea.</div><p>");
		TxtExplorer explorer = importFromLocalFiles(file);
		LocalBooks.idleUntil(() -> explorer.isFinishing());
		ChapterActivity screen = Robolectric.buildActivity(ChapterActivity.class, returnToMainScreen(explorer)).setup().get();
		shadowOf(chapterList(screen, 1)).performItemClick(0);
		VipImageActivity reader = Robolectric.buildActivity(VipImageActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		LocalBooks.idleUntil(() -> pageOf(reader).contains("sea"));
		// (?s) lets .* cross line breaks. The \W* runs allow punctuation or blanks around the \n
		// between the two sentences, while the words inside each sentence must keep their single
		// spaces.
		assertTrue(pageOf(reader), pageOf(reader).matches("(?s).*Marta climbed the hill\\W*\n\\W*She saw the sea.*"));
	}

	/**
	 * Compared byte for byte with book.img after the text UMD import.
	 */
	static final byte[] COVER = { (byte) 0xff, (byte) 0xd8, 'c', 'o', 'v', 'e', 'r' };

	/** A UMD file (a text book carries a cover): '#' segments (id, flag, length) for the header, '$' blocks (check, length) for data. */
	static File umd(String title, int type, String[] titles, String[] texts, byte[][] images) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// The file opens with this 32-bit constant, written little-endian. Segment 1 carries the
		// type byte (1 takes the text branch below, any other value the picture branch), and
		// segment 2 carries the title in UTF-16LE.
		le32(out, 0xde9a9b89);
		segment(out, 1, new byte[] { (byte) type, 0, 0 });
		segment(out, 2, title.getBytes("UTF-16LE"));
		if (type == 1) {
			java.io.ByteArrayOutputStream offsets = new java.io.ByteArrayOutputStream();
			java.io.ByteArrayOutputStream names = new java.io.ByteArrayOutputStream();
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < texts.length; i++) {
				// Offsets count bytes of the UTF-16LE text at two bytes per char, and every
				// chapter ends with U+2029. So 这是第一章的内容。 (9 chars plus the separator) puts the
				// second chapter at 20.
				le32(offsets, text.length() * 2);
				byte[] name = titles[i].getBytes("UTF-16LE");
				// Each title is written as its byte length in one byte, then the bytes: 第一章 gives
				// 6 followed by six bytes.
				names.write(name.length);
				names.write(name);
				text.append(texts[i]).append('\u2029');
			}
			segment(out, 0x83, new byte[4]);
			block(out, offsets.toByteArray());
			segment(out, 0x84, new byte[4]);
			block(out, names.toByteArray());
			// All chapters' joined text is deflated into one block.
			java.io.ByteArrayOutputStream packed = new java.io.ByteArrayOutputStream();
			java.util.zip.DeflaterOutputStream zip = new java.util.zip.DeflaterOutputStream(packed);
			zip.write(text.toString().getBytes("UTF-16LE"));
			zip.close();
			block(out, packed.toByteArray());
			// The block after segment 0x82 carries COVER, which the text test expects back as
			// book.img.
			segment(out, 0x82, new byte[] { 1, 0, 0, 0, 0 });
			block(out, COVER);
		} else {
			// Pictures go in as one block each, with no chapter segments; the comic test expects
			// them back as 0.comic, 1.comic and so on.
			for (byte[] image : images) {
				block(out, image);
			}
		}
		File file = LocalBooks.sdcard(title + ".umd");
		file.getParentFile().mkdirs();
		java.nio.file.Files.write(file.toPath(), out.toByteArray());
		return file;
	}

	static void le32(java.io.ByteArrayOutputStream out, int v) {
		for (int i = 0; i < 4; i++) {
			// Writes the low byte first; ByteArrayOutputStream.write keeps only the low 8 bits, so
			// 0x01020304 becomes 04 03 02 01.
			out.write(v >>> (8 * i));
		}
	}

	static void segment(java.io.ByteArrayOutputStream out, int id, byte[] data) throws Exception {
		out.write('#');
		out.write(id);
		out.write(id >> 8);
		out.write(0);
		// The length byte counts the five header bytes too: a 6-byte title gives 11. Only the low
		// 8 bits of the sum are written.
		out.write(5 + data.length);
		out.write(data);
	}

	static void block(java.io.ByteArrayOutputStream out, byte[] data) throws Exception {
		out.write('$');
		le32(out, 0);
		// The nine header bytes ('$' and two 32-bit fields) are counted in the length, so the
		// 7-byte COVER gives 16.
		le32(out, 9 + data.length);
		out.write(data);
	}

	static byte[] png(int w, int h) throws Exception {
		// Images differ only by size, so tests that need two distinct pages pass different sizes,
		// such as 30×40 and 50×20.
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The chapter screen the main screen opened for the imported book, once its list is filled. */
	static ListView chapterList(ChapterActivity screen, int count) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.b9);
		// Waits for the adapter to reach the count, then asserts it, so a timeout still fails with
		// both numbers shown.
		LocalBooks.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		assertEquals(count, list.getAdapter().getCount());
		return list;
	}

	@Test
	public void textUmdBecomesChaptersThatOpenInTheReader() throws Exception {
		File file = umd("测试书", 1, new String[] { "第一章", "第二章" }, new String[] { "这是第一章的内容。", "第二章的文字。" }, null);
		TxtExplorer explorer = importFromLocalFiles(file);
		LocalBooks.idleUntil(() -> explorer.isFinishing());
		Intent chapters = returnToMainScreen(explorer);
		assertEquals("测试书", chapters.getStringExtra("bookName"));
		assertTrue(java.util.Arrays.equals(COVER, java.nio.file.Files.readAllBytes(new File(AppSettings.aaReadPath, "测试书/book.img").toPath())));
		String shelf = shelf();
		assertTrue(shelf, shelf.contains("测试书"));
		ChapterActivity screen = Robolectric.buildActivity(ChapterActivity.class, chapters).setup().get();
		// Row 1 is 第二章, whose text the reader must show.
		shadowOf(chapterList(screen, 2)).performItemClick(1);
		VipImageActivity reader = Robolectric.buildActivity(VipImageActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		LocalBooks.idleUntil(() -> pageOf(reader).contains("第二章的文字"));
		assertTrue(pageOf(reader), pageOf(reader).contains("第二章的文字"));
	}

	@Test
	public void comicUmdBecomesOnePicturePagePerImage() throws Exception {
		// Two sizes give two different byte arrays, so each stored page can be matched to its own
		// image.
		byte[][] images = { png(30, 40), png(50, 20) };
		File file = umd("漫画书", 2, null, null, images);
		TxtExplorer explorer = importFromLocalFiles(file);
		LocalBooks.idleUntil(() -> explorer.isFinishing());
		Intent chapters = returnToMainScreen(explorer);
		assertEquals("漫画书", chapters.getStringExtra("bookName"));
		for (int i = 0; i < images.length; i++) {
			File page = new File(AppSettings.aaReadPath, "漫画书/" + i + ".comic");
			assertTrue(java.util.Arrays.equals(images[i], java.nio.file.Files.readAllBytes(page.toPath())));
		}
		String shelf = shelf();
		assertTrue(shelf, shelf.contains("漫画书"));
		// The two images must appear as two rows on the chapter screen.
		chapterList(Robolectric.buildActivity(ChapterActivity.class, chapters).setup().get(), 2);
	}

	/** tiny.chm: index.htm ("CHM home page") and p2.htm, compiled once with chmcmd (fp-utils) from a two-file .hhp project. */
	@Test
	public void chmIsExtractedAndItsHomePageIsServedToTheReader() throws Exception {
		File file = LocalBooks.sdcard("tiny.chm");
		file.getParentFile().mkdirs();
		// Copied from the test resources next to the other test books, so the explorer can list
		// it.
		java.nio.file.Files.copy(getClass().getResourceAsStream("/lbook/tiny.chm"), file.toPath());
		TxtExplorer explorer = importFromLocalFiles(file);
		LocalBooks.idleUntil(() -> explorer.isFinishing());
		Intent open = returnToMainScreen(explorer);
		assertEquals(com.torberix.chmlib.ChmBookActivity.class.getName(), open.getComponent().getClassName());
		// bookSavePath names the folder the import made; its chmBookFileName JSON and the
		// extracted tiny/ folder are checked.
		String book = open.getStringExtra("bookSavePath");
		String json = new String(java.nio.file.Files.readAllBytes(new File(AppSettings.aaReadPath, book + "/" + AppSettings.chmBookFileName).toPath()), "UTF-8");
		assertTrue(json, json.contains("\"mainpage\":\"index.htm\"") && json.contains("p2.htm"));
		assertTrue(new File(AppSettings.aaReadPath, book + "/tiny/p2.htm").isFile());

		org.robolectric.android.controller.ActivityController<com.torberix.chmlib.ChmBookActivity> reader =
				Robolectric.buildActivity(com.torberix.chmlib.ChmBookActivity.class, open).setup();
		android.webkit.WebView web = (android.webkit.WebView) reader.get().findViewById(R.id.cn);
		LocalBooks.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		// The reader loads the home page from a local HTTP address on AppSettings.chmPort, and
		// fetching that URL checks that index.htm is served.
		assertEquals("http://127.0.0.1:" + AppSettings.chmPort + "/index.htm", url);
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			String page = new String(in.readAllBytes(), "UTF-8");
			assertTrue(page, page.contains("CHM home page"));
		} finally {
			// The screen is finished, paused and stopped whether or not the fetch succeeded.
			reader.get().finish();
			reader.pause().stop();
		}
	}

	/** Calls a package-private helper of the tool-screen tests (com.torberix.ToolScreens). */
	static Object tools(String name, Class[] types, Object... args) throws Exception {
		// The class is looked up by name and its method opened with setAccessible, so the call
		// works whatever the helper's access.
		java.lang.reflect.Method m = Class.forName("com.torberix.ToolScreens").getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(null, args);
	}

	/** Settings → tools → backup makes an archive of a book and the settings; Settings → tools → load backup restores both. */
	@Test
	public void aBackupMadeByTheAppIsRestoredFromTheLoadBackupScreen() throws Exception {
		LocalBooks.start("connectDownloadService", new Class[0]);
		File book = (File) tools("writeBook", new Class[] { String.class, int.class, int.class }, "备份书", 2, 1);
		android.content.SharedPreferences prefs = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("aareaderconfig", 0);
		android.content.SharedPreferences bg = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("bgconfig1", 0);
		// Non-default values in both preference files, so a successful restore can be told apart
		// from the reset below.
		prefs.edit().putString("fontScale", "1.4").commit();
		bg.edit().putInt("lightset", 77).putBoolean("usemelight", true).commit();

		Intent backup = (Intent) tools("fromTools", new Class[] { String.class }, "backbook");
		android.app.Activity screen = Robolectric.buildActivity(com.torberix.BakupActivity.class, backup).setup().get();
		// Row 1 of R.id.a7 is selected and R.id.a4 ticked. Then R.id.ab is clicked and its
		// question confirmed, which writes the archive.
		tools("rows", new Class[] { android.app.Activity.class, int.class, int.class }, screen, R.id.a7, 1);
		((android.widget.CheckBox) screen.findViewById(R.id.a4)).setChecked(true);
		screen.findViewById(R.id.ab).performClick();
		tools("press", new Class[] { int.class }, DialogInterface.BUTTON_POSITIVE);
		File cache = new File(AppSettings.aaReadPath, "cache");
		// Exactly one .aaback file must appear in cache; its name is tapped later in the load
		// screen.
		LocalBooks.idleUntil(() -> cache.list((d, n) -> n.endsWith(".aaback")).length == 1);
		String archive = cache.list((d, n) -> n.endsWith(".aaback"))[0];

		// Sorted in reverse so files come before the folders holding them, since File.delete only
		// removes empty folders.
		java.nio.file.Files.walk(book.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		// Changing and clearing the preferences means the assertions can only pass through the
		// restore.
		prefs.edit().putString("fontScale", "1.0").commit();
		bg.edit().clear().commit();

		Intent load = (Intent) tools("fromTools", new Class[] { String.class }, "loadbook");
		assertEquals(BookImportExplorer.class.getName(), load.getComponent().getClassName());
		BookImportExplorer explorer = Robolectric.buildActivity(BookImportExplorer.class, load).setup().get();
		// Taps the cache folder, then the archive inside it, then OK on the question that follows.
		LocalBooks.tapFile(explorer.getListView(), "cache");
		LocalBooks.tapFile(explorer.getListView(), archive);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LocalBooks.idleUntil(() -> explorer.isFinishing());
		assertTrue(explorer.isFinishing());
		assertTrue(new File(book, "book.xml").isFile());
		assertEquals("1.4", prefs.getString("fontScale", ""));
		assertEquals(77, bg.getInt("lightset", -1));
		assertTrue(bg.getBoolean("usemelight", false));
	}

	/** The main screen's own Intent for one file (LoginMainActivity.openTxtByPath), answered with OK on the import question. */
	static TxtExplorer importByPath(File file) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TxtExplorer.class);
		intent.putExtra("canonicalpath", file.getPath());
		intent.putExtra("isshowumd", true);
		// With canonicalpath set to one file, the explorer shows its import question as soon as it
		// is set up, and OK is pressed at once.
		TxtExplorer explorer = Robolectric.buildActivity(TxtExplorer.class, intent).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return explorer;
	}

	static int chapterCount(String book) {
		java.util.ArrayList chapters = new java.util.ArrayList();
		// Counts the chapters that loadBookInfo reads for the book's folder name.
		com.torberix.download.BookFileUtil.loadBookInfo(book, chapters);
		return chapters.size();
	}

	/** A second import of a book already on the shelf asks: overwrite replaces its folder, save-as imports it under a new name. */
	@Test
	public void importingAnEpubAgainOverwritesOrSavesUnderANewName() throws Exception {
		TxtExplorer first = importByPath(epub("再版书", "一"));
		LocalBooks.idleUntil(() -> first.isFinishing());
		assertEquals(1, chapterCount("再版书"));

		File file = epub("再版书", "一", "二", "三");
		TxtExplorer again = importByPath(file);
		// Waits for the question titled R.string.sq, shown because the book is already on the
		// shelf; its positive button is pressed next.
		LocalBooks.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& again.getString(R.string.sq).equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LocalBooks.idleUntil(() -> again.isFinishing());
		// The overwritten book now has the new file's three chapters.
		assertEquals(3, chapterCount("再版书"));

		TxtExplorer copy = importByPath(file);
		LocalBooks.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& copy.getString(R.string.sq).equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// After the negative button, a name prompt titled R.string.s3 follows, and accepting its
		// proposed name yields 再版书_1.
		AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(copy.getString(R.string.s3), String.valueOf(shadowOf(name).getTitle()));
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LocalBooks.idleUntil(() -> copy.isFinishing());
		assertEquals("再版书_1", shadowOf(copy).getResultIntent().getStringExtra("bookname"));
		assertEquals(3, chapterCount("再版书_1"));
		// Both books exist afterwards: the original keeps the three chapters from the overwrite.
		assertEquals(3, chapterCount("再版书"));
	}

	/** A short GBK book (one a charset detector may take for KOI8-R) opens with its own text and its two chapters; a plain ASCII book still opens. */
	@Test
	public void aShortGbkTxtAndAnAsciiTxtOpenWithTheirText() throws Exception {
		File txt = LocalBooks.sdcard("春秋.txt");
		txt.getParentFile().mkdirs();
		// GBK bytes with CRLF line ends and two 第…章 headings, which give the two table-of-contents
		// rows counted below.
		java.nio.file.Files.write(txt.toPath(), "第一章 春\r\n花开了。\r\n雨停了。\r\n灯亮了。\r\n第二章 秋\r\n孩子睡了。\r\n灯亮了。\r\n雨停了。\r\n".getBytes("GBK"));
		TxtBookActivity reader = LocalBooks.openReader(LocalBooks.readerIntent(txt, 0));
		assertTrue(LocalBooks.page(reader), LocalBooks.page(reader).contains("花开了"));
		// The R.string.qp menu item starts ChapterExplorerActivity for a result, and that activity
		// is built from the Intent to count its rows.
		LocalBooks.tapMenu(reader, R.string.qp);
		Intent toc = shadowOf(reader).getNextStartedActivityForResult().intent;
		ChapterExplorerActivity chapters = Robolectric.buildActivity(ChapterExplorerActivity.class, toc).setup().get();
		assertEquals(2, chapters.getListView().getAdapter().getCount());

		File english = LocalBooks.sdcard("hills.txt");
		java.nio.file.Files.write(english.toPath(), "Marta climbed the hill.\r\nShe saw the sea.\r\n".getBytes("US-ASCII"));
		TxtBookActivity second = LocalBooks.openReader(LocalBooks.readerIntent(english, 0));
		// The page must not keep the file's \r characters.
		assertTrue(LocalBooks.page(second), LocalBooks.page(second).contains("She saw the sea") && !LocalBooks.page(second).contains("\r"));
	}

	/** The "[n/total]" counts the import's progress shows, read after each message it handles, until the explorer closes. */
	static java.util.Set<String> progressCounts(TxtExplorer explorer) throws Exception {
		java.util.Set<String> counts = new java.util.TreeSet<>();
		// Runs the main looper one task at a time, so each progress message is read after its own
		// update instead of only the last one.
		org.robolectric.shadows.ShadowPausedLooper looper = (org.robolectric.shadows.ShadowPausedLooper) shadowOf(android.os.Looper.getMainLooper());
		// At most 4000 turns; idle turns sleep 5 ms so the import's background work can post more
		// messages.
		for (int i = 0; i < 4000 && !explorer.isFinishing(); i++) {
			if (looper.isIdle()) {
				Thread.sleep(5);
				continue;
			}
			looper.runOneTask();
			if (ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog) {
				// Keeps only the "[n/total]" part of each message, such as [1/2]; the TreeSet
				// drops repeats and sorts the rest.
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\[\\d+/\\d+\\]")
						.matcher(shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
				if (m.find())
					counts.add(m.group());
			}
		}
		return counts;
	}

	/** The import progress counts a book's chapters from 1 up to their number, for a comic UMD and for an EPUB. */
	@Test
	public void importProgressCountsUpToTheChapterCount() throws Exception {
		for (File file : new File[] { umd("进度漫画", 2, null, null, new byte[][] { png(10, 10), png(10, 10) }), epub("进度书", "一", "二") }) {
			// The exact set [[1/2], [2/2]] means the count starts at 1, ends at the chapter count
			// and shows no other value.
			assertEquals(file.getName(), "[[1/2], [2/2]]", progressCounts(importByPath(file)).toString());
		}
	}

	/** A file that only carries a book's extension is refused: the progress closes, the explorer stays open, no book folder is made. */
	@Test
	public void damagedBooksAreRefusedWithoutABookFolder() throws Exception {
		for (String ext : new String[] { "umd", "epub", "chm" }) {
			File file = LocalBooks.sdcard("坏书." + ext);
			file.getParentFile().mkdirs();
			// Plain text under a book extension, which each format's import must reject.
			java.nio.file.Files.write(file.toPath(), "这不是一本书".getBytes("UTF-8"));
			// The folder lists before and after must match exactly, so no book folder may be left
			// behind, not even an empty one.
			String[] before = new File(AppSettings.aaReadPath).list();
			TxtExplorer explorer = importByPath(file);
			LocalBooks.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertTrue(ext, !ShadowDialog.getLatestDialog().isShowing());
			assertTrue(ext, !explorer.isFinishing());
			assertEquals(ext, java.util.Arrays.asList(before), java.util.Arrays.asList(new File(AppSettings.aaReadPath).list()));
		}
	}

	/** A PalmDOC book: 78-byte header, record list, record 0 (no compression, one text record), the text. */
	static byte[] palmDoc(String text) throws Exception {
		byte[] body = text.getBytes("windows-1252");
		// 78-byte header, two 8-byte record entries (ending at 94), 2 pad bytes (96), a 16-byte
		// record 0 (112), then the text. ByteBuffer writes big-endian by default.
		java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(78 + 16 + 2 + 16 + body.length);
		// The name is zero-padded to 60 bytes, followed by the eight bytes TEXtREAd at offsets 60
		// to 67.
		out.put(java.util.Arrays.copyOf("book".getBytes("ISO-8859-1"), 60)).put("TEXtREAd".getBytes("ISO-8859-1"));
		out.position(76);
		// Record count at offset 76.
		out.putShort((short) 2);
		// Record 0 starts at offset 96 with id 0, and record 1 at 112 with id 1.
		out.putInt(96).putInt(0).putInt(112).putInt(1);
		out.putShort((short) 0);
		// Record 0 holds compression 1, the text length, one text record and a record size of
		// 4096.
		out.putShort((short) 1).putShort((short) 0).putInt(body.length).putShort((short) 1).putShort((short) 4096).putInt(0);
		out.put(body);
		return out.array();
	}

	/** A .pdb or .mobi book picked in local files is read behind the loading progress into a .txt named after it, which the main screen opens in the TXT reader. */
	@Test
	public void pdbAndMobiBooksOpenAsTxtInTheReader() throws Exception {
		for (String name : new String[] { "书.pdb", "册.mobi" }) {
			File file = LocalBooks.sdcard("palm/" + name);
			file.getParentFile().mkdirs();
			java.nio.file.Files.write(file.toPath(), palmDoc("Chapter one. Some text."));
			// Same steps as importFromLocalFiles, except that there is no import question: picking
			// the file starts loading at once.
			main = (LoginMainActivity) LocalBooks.start("startMainScreen", new Class[0]);
			AppSettings.sdcardRoot = file.getParent() + "/";
			main.findViewById(R.id.a_).performClick();
			pick = shadowOf(main).getNextStartedActivityForResult();
			TxtExplorer explorer = Robolectric.buildActivity(TxtExplorer.class, pick.intent).setup().get();
			LocalBooks.tapFile(explorer.getListView(), name);
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			// Idles once so the loading progress, with message R.string.mo, is showing before the
			// wait.
			assertEquals(explorer.getString(R.string.mo), String.valueOf(shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getMessage()));
			LocalBooks.idleUntil(() -> explorer.isFinishing());
			Intent open = returnToMainScreen(explorer);
			// The .txt takes the file's name without its extension, in the same folder (书.pdb
			// gives 书.txt), and the paths are compared in canonical form.
			assertEquals(new File(file.getParent(), name.substring(0, 1) + ".txt").getCanonicalPath(), open.getStringExtra("txtpath"));
			TxtBookActivity reader = LocalBooks.openReader(open);
			assertTrue(LocalBooks.page(reader), LocalBooks.page(reader).contains("Chapter one"));
		}
	}

	/** A picture between two paragraphs of an EPUB chapter is kept in its place: n.json lists text, picture, text. */
	@Test
	public void anEpubChapterKeepsItsPictureBetweenItsTexts() throws Exception {
		Book book = new Book();
		book.getMetadata().addTitle("图文书");
		byte[] picture = png(40, 30);
		// Picture and chapter share the Text/ folder, so the chapter's src="p.png" resolves to
		// this resource.
		book.getResources().add(new Resource(picture, "Text/p.png"));
		String html = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>c</title></head><body><p>图前文字。</p><img src=\"p.png\"/><p>图后文字。</p></body></html>";
		book.addSection("第一章", new Resource(html.getBytes("UTF-8"), "Text/c1.xhtml"));
		File file = LocalBooks.sdcard("图文书.epub");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			new EpubWriter().write(book, out);
		}
		TxtExplorer explorer = importByPath(file);
		LocalBooks.idleUntil(() -> explorer.isFinishing());
		File dir = new File(AppSettings.aaReadPath, "图文书");
		String json = new String(java.nio.file.Files.readAllBytes(new File(dir, "1.json").toPath()), "UTF-8");
		// count 3 stands for text, picture, text. The picture is stored as 1_p.png, the chapter
		// number joined to its file name.
		assertTrue(json, json.contains("\"count\":3"));
		assertTrue(java.util.Arrays.equals(picture, java.nio.file.Files.readAllBytes(new File(dir, "1_p.png").toPath())));
	}

	static java.util.List<String> rows(TxtExplorer explorer) {
		java.util.List<String> names = new java.util.ArrayList<>();
		for (int i = 0; i < explorer.getListView().getAdapter().getCount(); i++) {
			// Each adapter item is a FileItem, and its name is what the tests compare.
			names.add(((com.torberix.config.FileItem) explorer.getListView().getAdapter().getItem(i)).name);
		}
		return names;
	}

	/** Local files lists the up row, folders and books (not "._" files or other types), sorts by size on request and goes up. */
	@Test
	public void localFilesListsBooksSortsThemAndGoesUp() throws Exception {
		File folder = LocalBooks.sdcard("books");
		new File(folder, "sub").mkdirs();
		// a.txt is 300 bytes and b.umd 100, so a size sort reverses their name order; ._a.txt and
		// c.doc must not be listed.
		java.nio.file.Files.write(new File(folder, "a.txt").toPath(), new byte[300]);
		java.nio.file.Files.write(new File(folder, "b.umd").toPath(), new byte[100]);
		java.nio.file.Files.write(new File(folder, "._a.txt").toPath(), new byte[10]);
		java.nio.file.Files.write(new File(folder, "c.doc").toPath(), new byte[10]);
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TxtExplorer.class);
		intent.putExtra("filepath", folder.getPath());
		intent.putExtra("isshowumd", true);
		TxtExplorer explorer = Robolectric.buildActivity(TxtExplorer.class, intent).setup().get();
		String up = explorer.getString(R.string.mf);
		// The up row comes first, then folders, then books by name.
		assertEquals(java.util.Arrays.asList(up, "sub", "a.txt", "b.umd"), rows(explorer));

		explorer.findViewById(R.id.de).performClick();
		AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 of the dialog opened by R.id.de sorts by size, smallest first here: b.umd (100)
		// before a.txt (300).
		shadowOf(sort.getListView()).performItemClick(1);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals(java.util.Arrays.asList(up, "sub", "b.umd", "a.txt"), rows(explorer));

		LocalBooks.tapFile(explorer.getListView(), up);
		assertTrue(rows(explorer).contains("books"));
		// After going up, R.id.dd shows the parent's path, and the listing holds the books folder.
		assertEquals(folder.getParent(), ((android.widget.TextView) explorer.findViewById(R.id.dd)).getText().toString());
	}
}
