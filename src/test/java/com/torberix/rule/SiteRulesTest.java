/*
 * Drives the site-rule screen through its views against a local HTTP server (StandInServer) that
 * the app reaches as its proxy. The pending tab shows the online list given as an online
 * parameter. A download writes a rule file into the storage root, the editor's test buttons fetch
 * pages of the site and show what each rule found, and a delete removes the file. @Before starts
 * the server over a temporary folder and @After stops it. The lists load on a background task, so
 * every check goes through StandInSite.waitFor, which idles the main looper until the condition
 * holds.
 */
package com.torberix.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.aareades.R;
import com.torberix.AareadApp;
import com.torberix.LoginMainActivity;
import com.torberix.StartTest;
import com.torberix.ToolScreens;
import com.torberix.config.SettingActivity;
import com.torberix.config.ToolConfigActivity;
import com.torberix.toplist.TopInfoActivity;
import com.torberix.toplist.TopList;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * Settings → tools → sites: a rule from the online list is downloaded, edited and tested against the stand-in
 * site, and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteRulesTest {
	/**
	 * Root of the served site. StandInSite.start copies the site's files into it, and the offered
	 * rule is written under rules/.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StandInServer server;
	/**
	 * Set by each test once the site screen is built. The helpers read their views from it.
	 */
	private ConfigRuleActivity screen;

	@Before
	public void startServer() throws Exception {
		server = StandInSite.start(folder.getRoot());
		// The file the online list names as siteurl, so tapping download fetches it from the
		// server at this path.
		File offered = new File(folder.getRoot(), "rules/site.rule");
		offered.getParentFile().mkdirs();
		Files.write(offered.toPath(), StandInSite.rule().getBytes("UTF-8"));
		// A one-entry online list. This is why the pending count starts at 1 and the downloaded
		// count at 0.
		StandInSite.onlineParam("ruleindex", "{\"sitelist\":[{\"siteindex\":\"" + StandInSite.SITE
				+ "\",\"sitename\":\"本机书站\",\"siteurl\":\"http://" + StandInSite.SITE + "/rules/site.rule\",\"version\":1}]}");
		// rule editing is a setting the user turns on
		RuntimeEnvironment.getApplication().getSharedPreferences("aareaderconfig", 0).edit().putBoolean("showRuleModify", true).commit();
	}

	@After
	public void stopServer() {
		StandInSite.stop(server);
	}

	private String label(int radio) {
		return ((TextView) screen.findViewById(radio)).getText().toString();
	}

	/** Waits for the tab labels and for the shown list to hold this many rows (the lists load on a task). */
	private void waitForLabels(final String downloaded, final String pending, final int rows) throws Exception {
		// The description names the expected labels, so a timeout tells which state never came.
		StandInSite.waitFor(downloaded + " " + pending, new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is null until the first load finishes, so it is checked before its
				// row count.
				ListView list = (ListView) screen.findViewById(R.id.a7);
				return label(R.id.eh).equals(downloaded) && label(R.id.ei).equals(pending)
						&& list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		});
	}

	private ListView tapRow(int position) {
		ListView list = (ListView) screen.findViewById(R.id.a7);
		// performItemClick needs a row view, so one is built from the adapter. Idling then runs
		// what the click posts, such as the dialog the tests read next.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return list;
	}

	/** Taps a test button of the rule editor, runs the rule on the page at this path and returns the result shown. */
	private static String runTest(Dialog edit, int button, String path) throws Exception {
		edit.findViewById(button).performClick();
		// The button opens the tester as the newest dialog, checked on the next line to be a
		// RuleTestDialog.
		Dialog test = ShadowDialog.getLatestDialog();
		assertTrue(test instanceof RuleTestDialog);
		((EditText) test.findViewById(R.id.ai)).setText("http://" + StandInSite.SITE + path);
		// Starts the fetch. The result comes back as an alert titled 测试结果, which the wait below
		// looks for by title.
		test.findViewById(R.id.ap).performClick();
		StandInSite.waitFor("the test result", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
				return result != null && result.isShowing() && String.valueOf(shadowOf(result).getTitle()).equals("测试结果");
			}
		});
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		String shown = shadowOf(result).getMessage().toString();
		// Closing the alert and the tester, then idling, leaves the editor on top for the next
		// call.
		result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		test.dismiss();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shown;
	}

	@Test
	public void aRuleFromTheOnlineListIsDownloadedEditedTestedAndDeleted() throws Exception {
		LoginMainActivity main = StartTest.startMainScreen();
		// Walks from the main screen through settings and tools to the site screen. Each step
		// builds the next activity from the Intent the previous one started.
		main.findViewById(R.id.er).performClick();
		Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
		Intent tools = ToolScreens.tapPreference(Robolectric.buildActivity(SettingActivity.class, settings).setup().get(), "configtool");
		Intent sites = ToolScreens.tapPreference(Robolectric.buildActivity(ToolConfigActivity.class, tools).setup().get(), "checksite");
		screen = Robolectric.buildActivity(ConfigRuleActivity.class, sites).setup().get();
		// Opens on the downloaded tab, which is empty, with the one online rule counted as
		// pending.
		waitForLabels("已下载(0)", "未下载(1)", 0);

		// Download from the online tab.
		screen.findViewById(R.id.ei).performClick();
		// The labels stay the same; only the shown list changes to the pending tab's single row.
		waitForLabels("已下载(0)", "未下载(1)", 1);
		tapRow(0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains("本机书站"));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The download is saved in the storage root's rule folder, named by the site index.
		final File rule = new File(AppSettings.aaReadPath + "/rule/" + StandInSite.SITE + ".rule");
		waitForLabels("已下载(1)", "未下载(0)", 0);
		// The saved file is the rule the server offered, including the rankings StandInSite.rule
		// adds.
		assertTrue(new String(Files.readAllBytes(rule.toPath()), "UTF-8").contains("总榜"));

		// Edit it on the downloaded tab and test its text rule on a chapter of the site.
		screen.findViewById(R.id.eh).performClick();
		waitForLabels("已下载(1)", "未下载(0)", 1);
		tapRow(0);
		// With the row selected, this button opens the editor for it.
		screen.findViewById(R.id.ac).performClick();
		final Dialog edit = ShadowDialog.getLatestDialog();
		assertTrue(edit instanceof SiteRuleEditDialog);
		assertEquals("本机书站", ((EditText) edit.findViewById(R.id.gm)).getText().toString());
		((EditText) edit.findViewById(R.id.gm)).setText("本机书站二");
		// each section's test button runs its rule on a page of the site and shows what it found
		String text = runTest(edit, R.id.gx, "/book/1/1.html");
		assertTrue(text, text.contains("雾还没有散") && text.contains("往山里走"));
		String chapters = runTest(edit, R.id.gr, "/book/1/");
		assertTrue(chapters, chapters.contains("第一章 出门") && chapters.contains("第二章 溪边"));
		String book = runTest(edit, R.id.ac, "/book/2/");
		assertTrue(book, book.contains("海上来信") && book.contains("周远"));
		// the tester also reads a page's HTML, to write rules from
		edit.findViewById(R.id.gx).performClick();
		final Dialog test = ShadowDialog.getLatestDialog();
		((EditText) test.findViewById(R.id.ai)).setText("http://" + StandInSite.SITE + "/book/1/2.html");
		// This button fetches the raw page instead of running the rule. The wait matches the start
		// of the content div, so what is shown is the HTML source and not extracted text.
		test.findViewById(R.id.ao).performClick();
		StandInSite.waitFor("the page's HTML", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) test.findViewById(R.id.gy)).getText().toString().contains("<div id=\"content\">\n<p>走到溪边");
			}
		});
		test.dismiss();
		// Saving must close the editor and reload the list, which then shows the new name.
		edit.findViewById(R.id.gl).performClick();
		StandInSite.waitFor("the list shows the new name", new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) screen.findViewById(R.id.a7);
				return list.getAdapter() != null && list.getAdapter().getCount() == 1
						&& ((SiteEntry) list.getAdapter().getItem(0)).site.sitename.equals("本机书站二");
			}
		});
		String saved = new String(Files.readAllBytes(rule.toPath()), "UTF-8");
		assertTrue("saved where it was loaded from, its other keys kept", saved.contains("本机书站二") && saved.contains("总榜"));
		// Still one file: the save rewrote the downloaded file instead of adding a second one.
		assertEquals(1, new File(AppSettings.aaReadPath + "/rule").list().length);

		// Delete it.
		tapRow(0);
		// The delete moves the rule back to the pending count, since the online list still offers
		// it.
		screen.findViewById(R.id.a9).performClick();
		waitForLabels("已下载(0)", "未下载(1)", 0);
		assertFalse(rule.exists());
	}

	@Test
	public void theTesterClosesItsLoadingDialogWhenAPageCannotBeFetchedAndStillFetchesAfterManySuch() throws Exception {
		((AareadApp) RuntimeEnvironment.getApplication()).ensureInit();
		RuleManagerTest.writeRule(StandInSite.SITE + ".rule", StandInSite.rule());
		// Built without an Intent, the site screen opens on the downloaded tab with that one rule.
		screen = Robolectric.buildActivity(ConfigRuleActivity.class).setup().get();
		waitForLabels("已下载(1)", "未下载(0)", 1);
		tapRow(0);
		screen.findViewById(R.id.ac).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gx).performClick();
		final RuleTestDialog test = (RuleTestDialog) ShadowDialog.getLatestDialog();
		// each missing page is asked for twice; the client holds 20 connections to a site
		for (int i = 0; i <= 10; i++) {
			((EditText) test.findViewById(R.id.ai)).setText("http://" + StandInSite.SITE + (i < 10 ? "/book/1/99.html" : "/book/1/1.html"));
			test.findViewById(R.id.ap).performClick();
			// The loading dialog shows as soon as a test starts, and it must close again whether
			// the fetch fails or succeeds.
			assertTrue(test.loadingDialog.isShowing());
			StandInSite.waitFor("the loading dialog closes", new Callable<Boolean>() {
				public Boolean call() {
					return !test.loadingDialog.isShowing();
				}
			});
		}
		// Ten missing pages, each asked for twice, make 20 failed requests, the client's full 20
		// connections to the site. The eleventh fetch can show the chapter text only if those
		// failed requests gave their connections back.
		String text = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(text, text.contains("雾还没有散"));
	}

	@Test
	public void aSiteDownloadedFromTheRankingsScreenShowsItsRankingsOnReturn() throws Exception {
		LoginMainActivity main = StartTest.startMainScreen();
		// Opens the rankings screen. It shows no groups while no rule is stored.
		main.findViewById(R.id.ep).performClick();
		ActivityController<TopInfoActivity> rankings = Robolectric.buildActivity(TopInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		final ExpandableListView groups = (ExpandableListView) rankings.get().findViewById(android.R.id.list);
		StandInSite.waitFor("no site yet", new Callable<Boolean>() {
			public Boolean call() {
				return groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 0;
			}
		});
		// This button on the rankings screen starts the site screen, built from the Intent it
		// records.
		rankings.get().findViewById(R.id.a9).performClick();
		screen = Robolectric.buildActivity(ConfigRuleActivity.class, shadowOf(rankings.get()).getNextStartedActivity()).setup().get();
		// The rankings screen is paused and stopped as if the user had left it, so the restart
		// below acts as a return.
		rankings.pause().stop();
		screen.findViewById(R.id.ei).performClick();
		waitForLabels("已下载(0)", "未下载(1)", 1);
		tapRow(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForLabels("已下载(1)", "未下载(0)", 0);
		// This button closes the site screen.
		screen.findViewById(R.id.a_).performClick();
		assertTrue(screen.isFinishing());
		// On its return the rankings screen has to load the groups again to show the newly stored
		// rule.
		rankings.restart().resume();
		StandInSite.waitFor("the site's group", new Callable<Boolean>() {
			public Boolean call() {
				return groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 1;
			}
		});
		assertEquals("本机书站", ((TopList) groups.getExpandableListAdapter().getGroup(0)).getName());
	}
}
