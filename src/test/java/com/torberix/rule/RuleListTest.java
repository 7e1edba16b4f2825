package com.torberix.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aareades.R;
import com.torberix.AareadApp;
import com.torberix.LoginMainActivity;
import com.torberix.StartTest;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** What the site-rule screen offers from the online lists, what a download refuses, and adding a rule by hand. */
@RunWith(RobolectricTestRunner.class)
public class RuleListTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ConfigRuleActivity screen;

	@Before
	public void start() {
		((AareadApp) RuntimeEnvironment.getApplication()).ensureInit();
		// The preference is committed before AppSettings.loadAllPreferences runs, so the loaded
		// settings are read after it is in place.
		RuntimeEnvironment.getApplication().getSharedPreferences("aareaderconfig", 0).edit().putBoolean("showRuleModify", true).commit();
		AppSettings.loadAllPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * The site index doubles as the site name, and the version goes in as a JSON string.
	 */
	private static String rule(String index, int version) {
		return "{\"sitename\":\"" + index + "\",\"version\":\"" + version + "\",\"searchrule\":{\"siteindex\":\"" + index + "\"}}";
	}

	private static String listed(String index, int version) {
		return "{\"siteindex\":\"" + index + "\",\"sitename\":\"" + index + "\",\"siteurl\":\"http://" + StandInSite.SITE + "/rules/" + index + "\",\"version\":" + version + "}";
	}

	/**
	 * Returns the site index of each row of the shown list, or an empty list while the list has no
	 * adapter yet.
	 */
	private List<String> shown() {
		ListView list = (ListView) screen.findViewById(R.id.a7);
		List<String> names = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(((SiteEntry) list.getAdapter().getItem(i)).site.siteindex);
		}
		return names;
	}

	/** Waits for the tab labels and for the shown list to hold this many rows (the lists load on a task). */
	private void waitForLabels(final String downloaded, final String pending, final int rows) throws Exception {
		StandInSite.waitFor(downloaded + " " + pending, new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) screen.findViewById(R.id.eh)).getText().toString().equals(downloaded)
						&& ((TextView) screen.findViewById(R.id.ei)).getText().toString().equals(pending) && shown().size() == rows;
			}
		});
	}

	@Test
	public void onlyNewOrNewerOnlineRulesAreOfferedAndARuleNamingAPlaceOutsideTheRuleFolderIsRefused() throws Exception {
		StandInServer server = StandInSite.start(folder.getRoot());
		try {
			// Two local rules at version 5, counted on the downloaded tab.
			RuleManagerTest.writeRule("a.rule", rule("www.a.example", 5));
			RuleManagerTest.writeRule("b.rule", rule("www.b.example", 5));
			File offered = new File(folder.getRoot(), "rules");
			offered.mkdirs();
			// The plug-in list, served from the rules folder, offers a site that is not held
			// locally.
			Files.write(new File(offered, "plug.json").toPath(), ("{\"sitelist\":[" + listed("www.c.example", 1) + "]}").getBytes("UTF-8"));
			Files.write(new File(offered, "www.evil.example").toPath(), rule("../evil", 1).getBytes("UTF-8"));
			// a is listed at the version already held, so it is not offered; b is listed at 6,
			// newer than the local 5. Together with c from the plug-in list, that makes two
			// pending rules.
			StandInSite.onlineParam("ruleindex", "{\"sitelist\":[" + listed("www.a.example", 5) + "," + listed("www.b.example", 6) + "]}");
			StandInSite.onlineParam("ruleplug", "http://" + StandInSite.SITE + "/rules/plug.json");

			screen = Robolectric.buildActivity(ConfigRuleActivity.class).setup().get();
			// At first the downloaded tab is shown, so its two local rules are the two rows.
			waitForLabels("已下载(2)", "未下载(2)", 2);
			screen.findViewById(R.id.ei).performClick();
			waitForLabels("已下载(2)", "未下载(2)", 2);
			assertEquals("the newer version and the site from the plug-in list", "[www.b.example, www.c.example]", shown().toString());
			// tabs tapped in quick succession, each before the last load is done, still list every rule once
			screen.findViewById(R.id.eh).performClick();
			screen.findViewById(R.id.ei).performClick();
			waitForLabels("已下载(2)", "未下载(2)", 2);
			// The pause lets any load still running finish, and the second check catches rows it
			// might add twice.
			Thread.sleep(500);
			waitForLabels("已下载(2)", "未下载(2)", 2);

			RuleDownloadTask download = new RuleDownloadTask(screen);
			// downloadRule returns false for the rule naming a place outside the folder, and the
			// next line checks no file by that name was made.
			assertFalse(download.downloadRule("http://" + StandInSite.SITE + "/rules/www.evil.example"));
			assertFalse(new File(AppSettings.aaReadPath, "evil.rule").exists());
			assertFalse("a page that is no rule", download.downloadRule("http://" + StandInSite.SITE + "/rules/none"));
			// The rule folder still holds only the two rules written at the start.
			assertEquals(2, new File(RuleManager.ruleDir()).list().length);
		} finally {
			StandInSite.stop(server);
		}
	}

	@Test
	public void aNewerOnlineRuleVersionMarksTheScreensUntilTheOnlineTabIsOpened() throws Exception {
		// Version 5 is set before the main screen starts, and this test writes no local rules.
		StandInSite.onlineParam("ruleversion", "5");
		final LoginMainActivity main = StartTest.startMainScreen();
		// the start checks the version, and so does the arrival of the online parameters
		Thread.sleep(500);
		StandInSite.waitFor("the main screen's mark", new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.eq).getVisibility() == View.VISIBLE;
			}
		});
		screen = Robolectric.buildActivity(ConfigRuleActivity.class).setup().get();
		// Neither tab has rules here, yet the rule screen shows the mark too.
		waitForLabels("已下载(0)", "未下载(0)", 0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.eq).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.eq).getVisibility());
		// Opening the pending tab hides this screen's mark and stores shownewrule as false.
		screen.findViewById(R.id.ei).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.eq).getVisibility());
		assertFalse(screen.getSharedPreferences("ruleconfig", 0).getBoolean("shownewrule", true));
	}

	@Test
	public void selectAllDeletesEveryDownloadedRule() throws Exception {
		RuleManagerTest.writeRule("a.rule", rule("www.a.example", 1));
		RuleManagerTest.writeRule("b.rule", rule("www.b.example", 1));
		screen = Robolectric.buildActivity(ConfigRuleActivity.class).setup().get();
		waitForLabels("已下载(2)", "未下载(0)", 2);
		// Select-all marks both rules, and the delete button's label then carries the count of
		// selected rules.
		screen.findViewById(R.id.a4).performClick();
		TextView delete = (TextView) screen.findViewById(R.id.a9);
		assertEquals("删除(2)", delete.getText().toString());
		assertFalse("edit takes one rule", screen.findViewById(R.id.ac).isEnabled());
		delete.performClick();
		waitForLabels("已下载(0)", "未下载(0)", 0);
		assertEquals(0, new File(RuleManager.ruleDir()).list().length);
	}

	@Test
	public void aRuleAddedByHandNeedsAnIndexAndAName() throws Exception {
		screen = Robolectric.buildActivity(ConfigRuleActivity.class).setup().get();
		waitForLabels("已下载(0)", "未下载(0)", 0);
		// Opens the add dialog; confirming with an empty index is refused first and with an empty
		// name next, and the dialog stays open after each refusal.
		screen.findViewById(R.id.aa).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		add.findViewById(R.id.gl).performClick();
		assertEquals("站点地址不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.gn)).setText("www.hand.example");
		add.findViewById(R.id.gl).performClick();
		assertEquals("站点名称不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isShowing());
		((EditText) add.findViewById(R.id.gm)).setText("手写站");
		((EditText) add.findViewById(R.id.gv)).setText("//div[@id='content']/p");
		add.findViewById(R.id.gl).performClick();
		waitForLabels("已下载(1)", "未下载(0)", 1);
		assertEquals("[www.hand.example]", shown().toString());
		assertFalse(add.isShowing());
		// Reading the rule back by its index shows the content path typed in the dialog was saved
		// as txtrulebase.
		assertEquals("//div[@id='content']/p", RuleManager.findSiteDefine("www.hand.example").txtrulebase);
	}
}
