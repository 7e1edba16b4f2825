/*
 * Drives ChmBookActivity over a CHM book laid out in the app's read folder the way an import
 * leaves it. The tests check what the WebView is told to load, the text served at those URLs, the
 * tap menu and the bookmarks. importedBook writes the book folder, open builds the activity and
 * waits for its first load, fetch reads a loaded URL over HTTP, and close finishes and stops the
 * activity. Reopening a book after close expects the page last reported through onPageFinished to
 * load again.
 */
package com.torberix.chmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.aareades.R;
import com.torberix.vipimage.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Reading an imported CHM book: its pages are served to the WebView, and the page last read opens again. */
@RunWith(RobolectricTestRunner.class)
public class ChmReadingTest {
	/** The book folder as the import leaves it before extraction: the copied .chm and chmbook.json. */
	static void importedBook(String name) throws Exception {
		// The folder name is the book name, which the Intent passes as bookSavePath.
		File dir = new File(AppSettings.aaReadPath, name);
		dir.mkdirs();
		// Files.copy from a stream fails if the target already exists; each test here uses its own
		// book name, which keeps the folders apart.
		Files.copy(ChmReadingTest.class.getResourceAsStream("/lbook/tiny.chm"), new File(dir, "tiny.chm").toPath());
		// mainpage names the home page, and the tests expect index.htm and p2.htm as the URLs the
		// reader loads.
		Files.write(new File(dir, AppSettings.chmBookFileName).toPath(),
				"{\"name\":\"tiny.chm\",\"mainpage\":\"index.htm\",\"sitemap\":[\"index.htm\",\"p2.htm\"]}".getBytes("UTF-8"));
	}

	/** The Intent a shelf or history row builds (BooklistFragement.openChm): openStart false resumes the last page. */
	static ActivityController<ChmBookActivity> open(String name, boolean openStart) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChmBookActivity.class);
		intent.putExtra("bookSavePath", name);
		intent.putExtra("openStart", openStart);
		return open(intent);
	}

	static ActivityController<ChmBookActivity> open(Intent intent) throws Exception {
		// setup takes the activity through create, start and resume, so loading begins here.
		ActivityController<ChmBookActivity> reader = Robolectric.buildActivity(ChmBookActivity.class, intent).setup();
		WebView web = (WebView) reader.get().findViewById(R.id.cn);
		// Polls for up to 200 × 25 ms, about 5 s, until the WebView has been given a URL. It
		// returns even after timing out, so a failure shows up in the caller's assertions.
		for (int i = 0; i < 200 && shadowOf(web).getLastLoadedUrl() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return reader;
	}

	static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// The URL points at whatever the reader serves the book's pages from, so this reads
			// the page as the WebView would.
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	static void close(ActivityController<ChmBookActivity> reader) {
		// finish comes first so the activity is already finishing during the pause and stop
		// callbacks, which the test of a missing folder checks.
		reader.get().finish();
		reader.pause().stop();
	}

	@Test
	public void thePageLastReadIsServedAgainWhenTheBookIsReopened() throws Exception {
		importedBook("小书");
		ActivityController<ChmBookActivity> reader = open("小书", false);
		WebView web = (WebView) reader.get().findViewById(R.id.cn);
		String home = shadowOf(web).getLastLoadedUrl();
		assertTrue(home, home.endsWith("/index.htm"));
		assertTrue(fetch(home).contains("CHM home page"));
		// The reader follows the link to the second page.
		String second = home.replace("index.htm", "p2.htm");
		// Reports the second page as loaded, as the WebView would after following a link, so the
		// reader records it as the current page.
		shadowOf(web).getWebViewClient().onPageFinished(web, second);
		close(reader);

		reader = open("小书", false);
		web = (WebView) reader.get().findViewById(R.id.cn);
		// Because openStart is false, the reader resumes at the recorded page rather than the home
		// page.
		assertEquals(second, shadowOf(web).getLastLoadedUrl());
		assertTrue(fetch(second).contains("Second page text"));
		close(reader);
	}

	/** A favourite mark of a book whose folder is gone opens an empty reader, which closes again. */
	@Test
	public void aMarkedBookWhoseFolderIsGoneOpensEmptyAndCloses() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChmBookActivity.class);
		intent.putExtra("bookSavePath", "不在的书");
		intent.putExtra("openStart", false);
		// The fields a bookmark passes, with currentUrl pointing into a folder that does not
		// exist.
		intent.putExtra("currentUrl", "/不在的书/index.htm");
		ActivityController<ChmBookActivity> reader = Robolectric.buildActivity(ChmBookActivity.class, intent).setup();
		// Waits, for up to about 5 s, for the loading dialog to clear, after which the reader has
		// given up.
		for (int i = 0; i < 200 && reader.get().loadingDialog != null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(null, shadowOf((WebView) reader.get().findViewById(R.id.cn)).getLastLoadedUrl());
		close(reader);
		assertTrue(reader.get().isFinishing());
	}

	static void tapMenu(ChmBookActivity reader, int title) {
		// MENU is sent only when the popup is not already open, so several taps in a row reuse the
		// open menu.
		if (reader.popupWindow == null || !reader.popupWindow.isShowing()) {
			// The MENU key as the focused page view gets it (Robolectric's WebView takes no focus).
			reader.webView.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MENU));
		}
		android.widget.GridView grid = (android.widget.GridView) reader.popupWindow.getContentView().findViewById(R.id.cs);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Matches by the label text, because the grid items carry only titles.
			if (com.torberix.AareadApp.getResourceText(title).equals(((com.torberix.MenuItem2) grid.getAdapter().getItem(i)).title)) {
				shadowOf(grid).performItemClick(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(com.torberix.AareadApp.getResourceText(title) + " is not in the menu");
	}

	/** A tap in the middle third of the page opens the menu (ShuWebView.handleTap). */
	@Test
	public void aTapInTheMiddleOfThePageOpensTheMenu() throws Exception {
		importedBook("点书");
		ActivityController<ChmBookActivity> reader = open("点书", true);
		WebView web = (WebView) reader.get().findViewById(R.id.cn);
		long t = android.os.SystemClock.uptimeMillis();
		float x = web.getWidth() / 2f, y = web.getHeight() / 2f;
		// The down and up events are 50 ms apart at the same centre point, which is a tap in the
		// middle third of the page.
		web.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		web.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		assertTrue(reader.get().popupWindow.isShowing());
		// Its labels take the style's text colour and read on the menu's band.
		android.view.View menu = reader.get().popupWindow.getContentView();
		android.widget.GridView grid = (android.widget.GridView) menu.findViewById(R.id.cs);
		int label = ((android.widget.TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.ah)).getCurrentTextColor();
		int band = ((android.graphics.drawable.ColorDrawable) menu.getBackground()).getColor();
		// Luminance runs from 0 to 1, so a black band behind white labels differs by 1; the test
		// requires more than 0.5.
		assertTrue(Math.abs(android.graphics.Color.luminance(label) - android.graphics.Color.luminance(band)) > 0.5f);
		close(reader);
	}

	/** The reader's menu: text larger and smaller, a bookmark that reopens its page, home, exit. */
	@Test
	public void theMenuZoomsMarksThePageGoesHomeAndExits() throws Exception {
		importedBook("菜单书");
		ActivityController<ChmBookActivity> reader = open("菜单书", true);
		WebView web = (WebView) reader.get().findViewById(R.id.cn);
		String home = shadowOf(web).getLastLoadedUrl();
		String second = home.replace("index.htm", "p2.htm");
		shadowOf(web).getWebViewClient().onPageFinished(web, second);

		int zoom = web.getSettings().getTextZoom();
		tapMenu(reader.get(), R.string.qj);
		// Each zoom step changes the text zoom by 10.
		assertEquals(zoom + 10, web.getSettings().getTextZoom());
		tapMenu(reader.get(), R.string.ql);
		assertEquals(zoom, web.getSettings().getTextZoom());

		tapMenu(reader.get(), R.string.qm);
		java.util.ArrayList marks = new java.util.ArrayList();
		com.torberix.download.BookFileUtil.loadFavorites(marks);
		com.torberix.his.BookHis mark = (com.torberix.his.BookHis) marks.get(0);
		assertEquals("菜单书", mark.title);
		// The mark stores the page path relative to the book, not the full loaded URL.
		assertEquals("/p2.htm", mark.path);

		tapMenu(reader.get(), R.string.qp);
		assertEquals(home, shadowOf(web).getLastLoadedUrl());
		tapMenu(reader.get(), R.string.qu);
		// Exit finishes the activity; the pause and stop calls that follow complete its lifecycle
		// before the next open.
		assertTrue(reader.get().isFinishing());
		reader.pause().stop();

		// The bookmarks tab opens a CHM mark at its page (BookFavFragement.openItem).
		Intent fromMark = new Intent(RuntimeEnvironment.getApplication(), ChmBookActivity.class);
		fromMark.putExtra("bookSavePath", mark.title);
		fromMark.putExtra("openStart", false);
		// The mark's stored path goes back in as currentUrl, which should reopen the second page.
		fromMark.putExtra("currentUrl", mark.path);
		reader = open(fromMark);
		assertEquals(second, shadowOf((WebView) reader.get().findViewById(R.id.cn)).getLastLoadedUrl());
		close(reader);
	}
}
