/*
 * Runs the book search screen against a StandInServer started by BookSites.start, which writes one
 * site rule per host name, and checks what the user sees. The tests cover four flows. One is a
 * search by name with its keyword history. Another is the site-choice screen that writes
 * siterule.xml before a search by author. A third adds a book by its address until its book.xml is
 * on disk. The last opens the add dialog's site browser after the site-rules screen. Work done off
 * the main thread is awaited with StandInSite.waitFor, which polls a condition.
 */
package com.torberix.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aareades.R;
import com.torberix.LoginMainActivity;
import com.torberix.StartTest;
import com.torberix.ToolScreens;
import com.torberix.config.SettingActivity;
import com.torberix.config.ToolConfigActivity;
import com.torberix.rule.ConfigRuleActivity;
import com.torberix.readbook.ListItem;
import com.torberix.rule.RuleManager;
import com.torberix.rule.StandInSite;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** Searching the book sites from the main screen's search button, the site choice and adding a book by its address. */
@RunWith(RobolectricTestRunner.class)
public class BookSearchTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Each test stores the server it starts here, so stop() can shut it down even after a failed
	 * assertion.
	 */
	private StandInServer server;

	@After
	public void stop() {
		StandInSite.stop(server);
	}

	@Test
	public void aSearchByNameListsTheBookItsHistoryBringsItBackAndItsResultOpensTheChapterScreen() throws Exception {
		// With one host, BookSites.start names its rule 书站1 (the first host gets number 1), which
		// the row check below depends on.
		server = BookSites.start(folder.getRoot(), BookSites.SITE);
		BookSearchActivity screen = BookSites.searchScreen();
		ListView list = BookSites.search(screen, "山间", 1);
		assertEquals(1, list.getAdapter().getCount());
		String row = BookSites.rowText(list, 0);
		// rowText joins the text of every TextView in the row, so the name, site and last chapter
		// are checked by contains, not by position.
		assertTrue(row, row.contains("山间小记") && row.contains("书站1") && row.contains("第二章 溪边"));

		// A second search, then the first one again from the search history.
		list = BookSites.search(screen, "海上", 1);
		assertTrue(BookSites.rowText(list, 0).contains("海上来信"));
		screen.findViewById(R.id.h0).performClick();
		// The click on R.id.h0 shows a popup window; its R.id.fv list holds the keys searched so
		// far, here two.
		ListView keys = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.fv);
		assertEquals(2, keys.getAdapter().getCount());
		// The history's order is not assumed: the row holding the first key is found by its text,
		// so the other key sits at 1 - first.
		int first = BookSites.rowText(keys, 0).contains("山间") ? 0 : 1;
		BookSites.tap(keys, first);
		// Tapping a history key searches again into the same list object, and the check runs right
		// after tap's idle with no waitFor.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(BookSites.rowText(list, 0).contains("山间小记"));
		// The other key's delete button removes it from the history.
		screen.findViewById(R.id.h0).performClick();
		// A fresh row view is built from the adapter for the other key, and its R.id.h5 view is
		// clicked.
		keys.getAdapter().getView(1 - first, null, keys).findViewById(R.id.h5).performClick();
		// Reading SearchKeyDb directly shows that the removal reached storage, leaving only the
		// first key.
		SearchKeyDb db = new SearchKeyDb(screen);
		assertEquals(1, db.getAll().size());
		assertEquals("山间", ((SearchKey) db.getAll().get(0)).name);
		db.close();

		// The options name the author; "open" leads to the chapter screen.
		Intent chapters = BookSites.openResult(screen, 0, "林青");
		assertEquals("山间小记", chapters.getStringExtra("bookName"));
		assertEquals("http://" + BookSites.SITE + "/book/1/", chapters.getStringExtra("bookPath"));
		assertEquals("林青", chapters.getStringExtra("bookAuthor"));
		assertTrue(chapters.getBooleanExtra("isnewbook", false));
	}

	@Test
	public void theSiteChoiceSearchesByAuthorAndLeavesASwitchedOffSiteOut() throws Exception {
		// Two hosts get rules named 书站1 for SITE and 书站2 for the other.
		server = BookSites.start(folder.getRoot(), BookSites.SITE, "www.other-site.example");
		// The user's setting: the site choice comes before every search.
		RuntimeEnvironment.getApplication().getSharedPreferences("aareaderconfig", 0).edit().putBoolean("seeksiteon", true).commit();
		BookSearchActivity screen = BookSites.searchScreen();
		((EditText) screen.findViewById(R.id.bi)).setText("周远");
		// With seeksiteon set, pressing search starts ConfigSearchActivity for a result instead of
		// searching.
		screen.findViewById(R.id.ac).performClick();
		ShadowActivity.IntentForResult choice = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(ConfigSearchActivity.class.getName(), choice.intent.getComponent().getClassName());

		ConfigSearchActivity sites = BookSites.open(ConfigSearchActivity.class, choice.intent);
		// After the R.id.e5 click, tapping the row that names 书站1 is the only other change. The
		// loop keeps the last such row; if no row matches, first stays -1 and the tap fails.
		sites.findViewById(R.id.e5).performClick();
		ListView rows = (ListView) sites.findViewById(R.id.a7);
		int first = -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (BookSites.rowText(rows, i).contains("书站1")) {
				first = i;
			}
		}
		BookSites.tap(rows, first);
		sites.findViewById(R.id.aa).performClick();
		assertTrue(sites.isFinishing());
		String saved = new String(Files.readAllBytes(new File(AppSettings.aaReadPath, "siterule.xml").toPath()), "UTF-8");
		// The file names SITE but not the other host. The later search returns only the other
		// host's book, so the file records the site that was switched off.
		assertTrue(saved, saved.contains(BookSites.SITE) && !saved.contains("www.other-site.example"));

		// The choice holds from the file alone, as after a restart, when the site list is read anew.
		RuleManager.refreshSiteInfos();
		// The result comes back cancelled with no data, so the search can only use what
		// refreshSiteInfos read from siterule.xml.
		shadowOf(screen).receiveResult(choice.intent, Activity.RESULT_CANCELED, null);
		ListView list = BookSites.results(screen, 1);
		assertEquals(1, list.getAdapter().getCount());
		ListItem found = (ListItem) list.getAdapter().getItem(0);
		assertEquals("海上来信", found.title);
		assertEquals("www.other-site.example", found.siteId);
	}

	@Test
	public void aBookAddedByItsAddressIsCreatedOnDisk() throws Exception {
		server = BookSites.start(folder.getRoot(), BookSites.SITE);
		// The download service is bound before the add dialog is used, the same way StartTest
		// binds it.
		BookSites.connectDownloadService();
		BookSearchActivity screen = BookSites.searchScreen();
		screen.findViewById(R.id.h1).performClick();
		com.torberix.download.dialog.SearchDialog add = (com.torberix.download.dialog.SearchDialog) ShadowDialog.getLatestDialog();
		Spinner site = (Spinner) add.findViewById(R.id.ae);
		site.setSelection(0);
		// idle runs any callbacks that the spinner's selection posted to the main looper.
		BookSites.idle();
		((EditText) add.findViewById(R.id.ai)).setText("http://" + BookSites.SITE + "/book/2/");
		add.findViewById(R.id.af).performClick();
		final EditText name = (EditText) add.findViewById(R.id.ak);
		// The book page is fetched off the main thread, so the name field is polled until it
		// fills.
		StandInSite.waitFor("the book's name", () -> name.getText().toString().length() > 0);
		assertEquals("海上来信", name.getText().toString());
		assertEquals("周远", ((EditText) add.findViewById(R.id.am)).getText().toString());
		add.findViewById(R.id.an).performClick();
		BookSites.press(BookSites.latestAlert(), DialogInterface.BUTTON_POSITIVE);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChapterActivity.class.getName(), intent.getComponent().getClassName());

		BookSites.open(ChapterActivity.class, intent);
		// book.xml is written in a folder named after the book under aaReadPath once the chapter
		// screen runs, so it too is polled for.
		final File bookXml = new File(AppSettings.aaReadPath, "海上来信/book.xml");
		StandInSite.waitFor("book.xml", () -> bookXml.isFile());
		String xml = new String(Files.readAllBytes(bookXml.toPath()), "UTF-8");
		assertTrue(xml, xml.contains("海上来信") && xml.contains("/book/2/"));

		// Adding it again: it is on the shelf already, so it is saved under another name.
		screen.findViewById(R.id.h1).performClick();
		// The dialog found in the first round is used again with its site and address still set.
		// Its name field already holds text, so the wait is for R.id.an to become enabled.
		add.findViewById(R.id.af).performClick();
		StandInSite.waitFor("the book's name", () -> add.findViewById(R.id.an).isEnabled());
		add.findViewById(R.id.an).performClick();
		assertTrue(shadowOf(BookSites.latestAlert()).getMessage().toString().contains("已在书架上"));
		// The negative button leads to a rename prompt, prefilled with the name plus _1 for the
		// first copy.
		BookSites.press(BookSites.latestAlert(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("海上来信_1", BookSites.find(BookSites.latestAlert().getWindow().getDecorView(), EditText.class).getText().toString());
		BookSites.answer("海上来信_1");
		Intent second = shadowOf(screen).getNextStartedActivity();
		// bookSavePath carries the new folder name, and the second book.xml appears in that
		// folder.
		assertEquals("海上来信_1", second.getStringExtra("bookSavePath"));
		BookSites.open(ChapterActivity.class, second);
		final File secondXml = new File(AppSettings.aaReadPath, "海上来信_1/book.xml");
		StandInSite.waitFor("the second book.xml", () -> secondXml.isFile());
	}

	@Test
	public void afterTheSiteRulesScreenTheAddDialogsSiteBrowserOpensTheSitesPageWithJavaScriptAsItsRuleSays() throws Exception {
		server = BookSites.start(folder.getRoot(), BookSites.SITE);
		File rule = new File(RuleManager.ruleDir(), BookSites.SITE + ".rule");
		String text = new String(Files.readAllBytes(rule.toPath()), "UTF-8");
		// isneedjavascript is inserted before the "openurl" key so the JSON stays valid; if the
		// rule had no such key, replace would change nothing and the JavaScript check would fail.
		BookFileUtil.writeNativeFile(text.replace("\"openurl\"", "\"isneedjavascript\": true, \"openurl\""), rule.getPath());
		// settings → tools → site rules, which reads the site list again
		LoginMainActivity main = StartTest.startMainScreen();
		main.findViewById(R.id.er).performClick();
		Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
		// Each screen is built from the intent the one before it started, in the order a user
		// reaches them.
		Intent tools = ToolScreens.tapPreference(Robolectric.buildActivity(SettingActivity.class, settings).setup().get(), "configtool");
		Intent sites = ToolScreens.tapPreference(Robolectric.buildActivity(ToolConfigActivity.class, tools).setup().get(), "checksite");
		final ConfigRuleActivity rules = Robolectric.buildActivity(ConfigRuleActivity.class, sites).setup().get();
		// The wait ends when the rules screen reports one downloaded rule, so the edited rule has
		// been read before the search screen opens.
		StandInSite.waitFor("the site list", () -> ((TextView) rules.findViewById(R.id.eh)).getText().toString().equals("已下载(1)"));

		BookSearchActivity screen = BookSites.searchScreen(main);
		screen.findViewById(R.id.h1).performClick();
		com.torberix.download.dialog.SearchDialog add = (com.torberix.download.dialog.SearchDialog) ShadowDialog.getLatestDialog();
		((Spinner) add.findViewById(R.id.ae)).setSelection(0);
		BookSites.idle();
		add.findViewById(R.id.ap).performClick();
		WebView page = BookSites.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
		// The browser loads the site's root page, and JavaScript is on only because of the edited
		// rule.
		assertEquals("http://" + BookSites.SITE + "/", shadowOf(page).getLastLoadedUrl());
		assertTrue(page.getSettings().getJavaScriptEnabled());
	}
}
