package com.torberix.lbook;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.aareades.R;
import com.torberix.AareadApp;
import com.torberix.MenuItem2;
import com.torberix.StartTest;
import com.torberix.config.FileItem;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/** Local files as a test makes them, and the steps a user takes with them: pick in TxtExplorer, read in the TXT reader. */
final class LocalBooks {
	private LocalBooks() {
	}

	private static final String[] SENTENCES = { "天色渐晚，我们沿着河边慢慢走回家去。", "他说明天要去城里买些书和纸笔。",
			"山上的风很大，树叶落了一地。", "老人笑着点头，请大家进屋喝茶。", "窗外下起了小雨，街上的人都撑开了伞。" };

	/** The k-th line of chapter c of {@link #writeTxt}: varied text, as a charset detector needs. */
	static String line(int c, int k) {
		return "段落" + c + "-" + k + "，" + SENTENCES[k % SENTENCES.length];
	}

	/** A line that holds the search word "宝藏": chapter 2 line 5, chapter 4 line 7, chapter 5 line 30. */
	static boolean hit(int c, int k) {
		return c == 2 && k == 5 || c == 4 && k == 7 || c == 5 && k == 30;
	}

	/** A TXT book of five chapters ("第c章 标题c", 40 lines each) in the given charset, with three {@link #hit}s. */
	static File writeTxt(File file, String charset, byte[] bom) throws Exception {
		StringBuilder text = new StringBuilder();
		for (int c = 1; c <= 5; c++) {
			text.append("第").append(c).append("章 标题").append(c).append("\r\n");
			for (int k = 0; k < 40; k++) {
				text.append(hit(c, k) ? line(c, k).replaceFirst("，", "，宝藏在此，") : line(c, k)).append("\r\n");
			}
		}
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(bom);
		out.write(text.toString().getBytes(charset));
		out.close();
		return file;
	}

	/** Calls one of StartTest's package-private helpers (startMainScreen, openTab, rowText, waitForNextActivity). */
	static Object start(String name, Class[] types, Object... args) throws Exception {
		Method m = StartTest.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(null, args);
	}

	static void idleUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row of the named file in an explorer list. */
	static void tapFile(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((FileItem) list.getAdapter().getItem(i)).name)) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	/** Opens the reader from the Intent its caller built and waits until the page and the chapter list are ready. */
	static TxtBookActivity openReader(Intent intent) throws Exception {
		final TxtBookActivity reader = Robolectric.buildActivity(TxtBookActivity.class, intent).setup().get();
		idleUntil(() -> page(reader).length() > 0 && reader.bookView.isChapterParserReady());
		return reader;
	}

	static Intent readerIntent(File txt, long position) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TxtBookActivity.class);
		intent.putExtra("txtpath", txt.getPath());
		intent.putExtra("position", position);
		return intent;
	}

	/** The text on the page; a search or a jump lays the pages out on a thread, so a look meanwhile is tried again. */
	static String page(TxtBookActivity reader) {
		for (int i = 0;; i++) {
			try {
				return reader.bookView.getPageContent();
			} catch (RuntimeException e) {
				if (i == 40) {
					throw e;
				}
				java.util.concurrent.locks.LockSupport.parkNanos(25000000L);
			}
		}
	}

	/** Waits until the page shows other text than before. */
	static String nextPage(final TxtBookActivity reader, final String before) throws Exception {
		idleUntil(() -> !page(reader).equals(before) && page(reader).length() > 0);
		return page(reader);
	}

	/** Opens the reader's menu and taps the grid item with the given title. */
	static void tapMenu(TxtBookActivity reader, int title) {
		reader.showMenu();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) reader.popupWindow.getContentView().findViewById(R.id.i7);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (AareadApp.getResourceText(title).equals(((MenuItem2) grid.getAdapter().getItem(i)).title)) {
				shadowOf(grid).performItemClick(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(AareadApp.getResourceText(title) + " is not in the menu");
	}

	/** A file on the device's external storage (Robolectric's temporary folder), where the explorer starts. */
	static File sdcard(String name) {
		return new File(android.os.Environment.getExternalStorageDirectory(), name);
	}
}
