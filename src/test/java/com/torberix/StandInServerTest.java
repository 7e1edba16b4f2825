package com.torberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torberix.download.BookFileUtil;
import com.torberix.download.BookInfo;
import com.torberix.download.booksite.PageInterface;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.readbook.ListItem;
import com.torberix.rule.RuleManager;
import com.torberix.util.HttpHelper;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * The app's own clients reach the stand-in server through the system proxy setting: the account API, the update
 * description and a book site described by a rule under the app's rule folder.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {
	/**
	 * A fresh root for each test, deleted afterwards; the server's files and the backup and
	 * restore files all live under it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		// The run puts the server's folder in place (books, desc.txt) and the site rule under the app's rule folder.
		Path source = Paths.get(getClass().getResource("/standin").toURI());
		// Files.walk holds directories open until the stream is closed, and it visits a directory
		// before its entries, so mkdirs runs before any copy into it.
		try (Stream<Path> files = Files.walk(source)) {
			// Iterating through an Iterable rather than forEach lets the checked IOException of
			// Files.copy propagate out of the loop.
			for (Path path : (Iterable<Path>) files::iterator) {
				// Maps each resource path onto the temporary root, so a file such as books/x under
				// /standin lands at books/x in the folder.
				File target = new File(folder.getRoot(), source.relativize(path).toString());
				if (Files.isDirectory(path)) {
					target.mkdirs();
				} else {
					Files.copy(path, target.toPath());
				}
			}
		}
		// Files.copy does not create parent folders, so the rule folder has to exist first.
		new File(RuleManager.ruleDir()).mkdirs();
		Files.copy(source.resolve("site.rule"), Paths.get(RuleManager.ruleDir(), "standin.rule"));
		((AareadApp) RuntimeEnvironment.getApplication()).refreshRules();
		server = StandInServer.start(folder.getRoot());
		server.useAsProxy();
		// The app reads the system proxy as it does at start, and builds its clients with it.
		assertTrue(BookFileUtil.checkNetworkAndProxy(RuntimeEnvironment.getApplication()));
		assertTrue(AppSettings.useProxy);
		// Clients cached by an earlier test keep that test's proxy.
		AppSettings.shutdownDefaultHttpClient();
		AppSettings.shutdownHttpClient();
		HttpHelper.shutdownClient();
	}

	@After
	public void stopServer() {
		// Later tests in the same JVM would otherwise still route through the proxy of a server
		// that has stopped.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	@Test
	public void accountLoginBackupAndRestore() throws Exception {
		// The activity binds the download service during setup, so the binder must be handed over
		// before it is built.
		StartTest.connectDownloadService();
		BakupActivity activity = Robolectric.buildActivity(BakupActivity.class).setup().get();
		new RegisterTask(activity, "reader", "secret").run();
		// Clearing the token means the null check below reflects only the wrong-password login,
		// not the registration.
		AppSettings.sessionToken = null;
		new LoginTask(activity, "reader", "wrong").run();
		assertNull("a wrong password gives no session", AppSettings.sessionToken);
		new LoginTask(activity, "reader", "secret").run();
		assertNotNull(AppSettings.sessionToken);
		assertEquals("secret", activity.getSharedPreferences("aareaderconfig", 0).getString("passwd", ""));

		String api = "http://www.reader-site.example/test/admin/api/";
		File backup = folder.newFile("aaback-2026-12-17_06_00.aaback");
		Files.write(backup.toPath(), "zip bytes".getBytes("UTF-8"));
		// The upload and download calls are authorised by the user name and the session token from
		// the successful login.
		String auth = "n=reader&auth=" + AppSettings.sessionToken;
		// A code of 1 in the server's JSON reply means success.
		assertEquals(1, new JsonObject(HttpHelper.uploadFile(api + "upload.php?" + auth, backup.getPath(), null, null)).optInt("code"));
		JsonObject stored = new JsonObject(HttpHelper.fetchText(api + "download.php?" + auth));
		assertEquals(1, stored.optInt("code"));
		assertTrue("the stored backup keeps its name", stored.optString("file").endsWith("/" + backup.getName()));
		File restore = folder.newFolder("restore");
		// Fetches the stored file through the proxy into the restore folder under its original
		// name, so its bytes can be compared with those written above.
		HttpHelper.downloadFile(stored.optString("file"), restore.getPath(), backup.getName(), null, 0);
		assertEquals("zip bytes", new String(Files.readAllBytes(new File(restore, backup.getName()).toPath()), "UTF-8"));
	}

	@Test
	public void updateDescription() throws Exception {
		// desc.txt is served from the copy of the resources in the temporary folder.
		JsonObject desc = new JsonObject(BookFileUtil.fetchUrlContent("http://www.update-host.example/app/desc.txt"));
		assertEquals("2.0.0", desc.optString("vername"));
	}

	@Test
	public void bookSiteSearchChaptersAndText() throws Exception {
		// The site is looked up by host, so this finds the rule only if refreshRules loaded
		// standin.rule.
		PageInterface site = Sitemanager.findPageInterface("www.book-site.example");
		assertNotNull("the rule under rule/ is loaded", site);
		ArrayList byAuthor = new ArrayList();
		// The test uses type 1 to search by author here and type 0 to search by title below.
		site.searchBook(1, "周远", byAuthor);
		assertEquals(1, byAuthor.size());
		assertEquals("海上来信", ((ListItem) byAuthor.get(0)).title);
		ArrayList byName = new ArrayList();
		site.searchBook(0, "山间", byName);
		ListItem book = (ListItem) byName.get(0);
		assertEquals("林青", book.author);
		// The subtitle carries the book's page URL, which getChapterList then takes as its
		// address.
		assertEquals("http://www.book-site.example/book/1/", book.subtitle);

		ArrayList chapters = new ArrayList();
		site.getChapterList(new BookInfo(), book.subtitle, chapters, null);
		assertEquals(2, chapters.size());
		ListItem second = (ListItem) chapters.get(1);
		assertEquals("第二章 溪边", second.title);
		String file = new File(folder.getRoot(), "2.txt").getPath();
		// getChapterHtml fetches the chapter page through the proxy, and getChapterContent
		// extracts its text, given a target file inside the temporary folder.
		String text = site.getChapterContent(second.siteId, site.getChapterHtml(second.siteId, null, null), file).getContent();
		assertTrue(text, text.contains("太阳已经出来了"));
	}
}
