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
	ShadowActivity.IntentForResult pick;

	/** Main screen → local files → the file → OK on the import question; returns the explorer once it is done. */
	TxtExplorer importFromLocalFiles(File file) throws Exception {
		main = (LoginMainActivity) LocalBooks.start("startMainScreen", new Class[0]);
		AppSettings.sdcardRoot = file.getParent() + "/";
		main.findViewById(R.id.a_).performClick();
		pick = shadowOf(main).getNextStartedActivityForResult();
		TxtExplorer explorer = Robolectric.buildActivity(TxtExplorer.class, pick.intent).setup().get();
		LocalBooks.tapFile(explorer.getListView(), file.getName());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return explorer;
	}

	/** Hands the explorer's result to the main screen, which opens the book; returns the Intent it starts. */
	Intent returnToMainScreen(TxtExplorer explorer) {
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(main);
		shadowOf(main).receiveResult(pick.intent, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
		instrumentation.callActivityOnResume(main);
		return shadowOf(main).getNextStartedActivity();
	}

	/** Back on the main screen after the book was opened: the shelf tab's rows (the first is the online books entry), joined. */
	String shelf() throws Exception {
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnStop(main);
		instrumentation.callActivityOnRestart(main);
		instrumentation.callActivityOnStart(main);
		instrumentation.callActivityOnResume(main);
		AbsListView list = (AbsListView) LocalBooks.start("openTab", new Class[] { LoginMainActivity.class, int.class, int.class }, main, R.id.ei, 2);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.append(LocalBooks.start("rowText", new Class[] { AbsListView.class, int.class }, list, i)).append('\n');
		}
		return rows.toString();
	}

	/** The text the book reader shows: a local book's chapters are shown by its TXT view. */
	static String pageOf(VipImageActivity reader) throws Exception {
		java.lang.reflect.Field f = VipImageActivity.class.getDeclaredField("txtview");
		f.setAccessible(true);
		ReadView view = (ReadView) f.get(reader);
		return view == null ? "" : view.getPageContent();
	}

	static File epub(String title, String... chapters) throws Exception {
		Book book = new Book();
		book.getMetadata().addTitle(title);
		book.getMetadata().addAuthor(new Author("测试", "作者"));
		for (int i = 0; i < chapters.length; i++) {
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
		assertTrue(new File(AppSettings.aaReadPath, "电子书测试/" + AppSettings.localFlagFileName).exists());
		assertTrue(shelf(), shelf().contains("电子书测试"));

		ChapterActivity screen = Robolectric.buildActivity(ChapterActivity.class, chapters).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.b9);
		LocalBooks.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(VipImageActivity.class.getName(), open.getComponent().getClassName());
		VipImageActivity reader = Robolectric.buildActivity(VipImageActivity.class, open).setup().get();
		LocalBooks.idleUntil(() -> pageOf(reader).contains("第二章里的文字"));
		assertTrue(pageOf(reader), pageOf(reader).contains("第二章里的文字"));
	}
}
