/*
 * Drives the ranking screens under Robolectric against a StandInServer that each test starts in
 * its own temporary folder, with the site's rule file written to the rule directory before any
 * screen opens. The main test goes from the main screen's button to TopInfoActivity and expands
 * the site's group. It checks the grid's buttons, then opens TopTableActivity and pages through
 * the ranking until the footer goes, and checks the extras handed to ChapterActivity. The other
 * tests rewrite the rule or settings first, then call ensureInit and, where needed,
 * RuleManager.refreshSiteInfos before an activity is built. Loaded content is awaited through
 * StandInSite.waitFor with a condition instead of being asserted right after setup.
 */
package com.torberix.toplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aareades.R;
import com.torberix.AareadApp;
import com.torberix.LoginMainActivity;
import com.torberix.StartTest;
import com.torberix.download.BookFileUtil;
import com.torberix.download.ChapterActivity;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.dialog.SearchDialog;
import com.torberix.rule.ConfigRuleActivity;
import com.torberix.rule.RuleManager;
import com.torberix.rule.StandInSite;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** The rankings button on the main screen: the stand-in site's ranking, paged on, and a book downloaded from it. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {
	/**
	 * JUnit creates a fresh folder for every test and deletes it afterwards; its root is where
	 * StandInSite.start puts the server's files.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Set in startServer and handed back to StandInSite.stop, so each test has its own server.
	 */
	private StandInServer server;

	/**
	 * Runs before every test, so each test begins with the site's default rule on disk; tests
	 * needing another rule overwrite the same file afterwards.
	 */
	@Before
	public void startServer() throws Exception {
		server = StandInSite.start(folder.getRoot());
		// the site's rule, as a download leaves it in the rule folder
		new File(RuleManager.ruleDir()).mkdirs();
		// The file is named after the site address plus ".rule", the same path the later tests
		// overwrite with an edited rule.
		BookFileUtil.writeNativeFile(StandInSite.rule(), RuleManager.ruleDir() + StandInSite.SITE + ".rule");
	}

	/**
	 * JUnit runs this even when the test fails, so no server outlives its test.
	 */
	@After
	public void stopServer() {
		StandInSite.stop(server);
	}

	@Test
	public void aRankingOfTheSitePagesOnAndABookIsDownloadedFromIt() throws Exception {
		LoginMainActivity main = StartTest.startMainScreen();
		main.findViewById(R.id.ep).performClick();
		// The click only records the intent: Robolectric does not launch it. The activity is
		// therefore built from getNextStartedActivity and set up by hand.
		TopInfoActivity rankings = Robolectric.buildActivity(TopInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final ExpandableListView groups = (ExpandableListView) rankings.findViewById(android.R.id.list);
		// The adapter can still be null while the sites load, so the null check must come before
		// getGroupCount.
		StandInSite.waitFor("the site's group", new Callable<Boolean>() {
			public Boolean call() {
				return groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 1;
			}
		});
		// This group name is the SiteName the later tests pass to TopTableActivity directly.
		assertEquals("本机书站", ((TopList) groups.getExpandableListAdapter().getGroup(0)).getName());
		rankings.findViewById(R.id.a9).performClick();
		assertEquals("the site rules are a button away", ConfigRuleActivity.class.getName(), shadowOf(rankings).getNextStartedActivity().getComponent().getClassName());
		// the user opens the site's group and taps the ranking's button in its grid
		layout(groups);
		// Clicking flat position 0 expands the group. Before that, layout gives the list a size so
		// that it creates child views; getChildAt returns null for a list that was never laid out.
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		// Laid out again so the expanded group's child row exists at index 1; its R.id.hl grid
		// holds the site's buttons.
		layout(groups);
		// its first button searches that site
		button((ViewGroup) groups.getChildAt(1).findViewById(R.id.hl), "超级看书").performClick();
		// The latest dialog is the one the search button just opened.
		Dialog search = ShadowDialog.getLatestDialog();
		assertTrue(search instanceof SearchDialog && search.isShowing());
		// The search dialog's spinner starts on the site whose button was tapped, matched by its
		// address.
		assertEquals(StandInSite.SITE, ((SiteInfo) ((Spinner) search.findViewById(R.id.ae)).getSelectedItem()).getAddress());
		search.dismiss();
		button((ViewGroup) groups.getChildAt(1).findViewById(R.id.hl), "新书榜").performClick();
		// The intent is kept and used below to build the table activity, so that activity gets the
		// same extras the grid set.
		Intent open = shadowOf(rankings).getNextStartedActivity();
		assertEquals(TopTableActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("新书榜", open.getStringExtra("TopName"));
		// a cell the grid recycles for another ranking opens that ranking
		AdapterView<?> grid = (AdapterView<?>) groups.getChildAt(1).findViewById(R.id.hl);
		// The 新书榜 cell is passed as convertView for position 1. The click must open 总榜, so the
		// adapter has to rebind a recycled cell to its new ranking and not keep the old one.
		grid.getAdapter().getView(1, button(grid, "新书榜"), grid).performClick();
		assertEquals("总榜", shadowOf(rankings).getNextStartedActivity().getStringExtra("TopName"));

		final TopTableActivity table = Robolectric.buildActivity(TopTableActivity.class, open).setup().get();
		final ListView list = (ListView) table.findViewById(R.id.hp);
		// Waits for exactly one row and a title showing 1; a second page would break the exact
		// count.
		waitForRows(table, list, 1);
		assertTrue(rowText(list, 0), rowText(list, 0).contains("山间小记"));
		// "load more" is the last footer
		View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("加载更多", ((TextView) more).getText().toString());
		// Asks for the next page; the site serves one book per page here, so the count goes from
		// one to two.
		more.performClick();
		waitForRows(table, list, 2);
		assertTrue(rowText(list, 1), rowText(list, 1).contains("海上来信"));
		// a page without books ends the ranking: "load more" goes
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		// Only the footer count is awaited here; the row count is checked right after.
		StandInSite.waitFor("the end of the ranking", new Callable<Boolean>() {
			public Boolean call() {
				return list.getFooterViewsCount() == 0;
			}
		});
		// HeaderViewListAdapter counts footers in getCount, so a remaining "load more" footer
		// would make this three and an extra row would too.
		assertEquals(2, list.getAdapter().getCount());

		// Tapping the first row opens an AlertDialog whose message carries the book name, author
		// and a chapter title.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
		String text = shadowOf(details).getMessage().toString();
		assertTrue(text, text.contains("山间小记") && text.contains("林青") && text.contains("第二章 溪边"));
		// The main looper is idled so any work posted by the neutral click runs before the started
		// intent is read.
		details.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(table).getNextStartedActivity();
		assertEquals(ChapterActivity.class.getName(), download.getComponent().getClassName());
		assertEquals("山间小记", download.getStringExtra("bookName"));
		// No shelf folder has this name in this test, so the save path is the book name itself;
		// the next test shows the suffix added when one exists.
		assertEquals("山间小记", download.getStringExtra("bookSavePath"));
		assertEquals("http://" + StandInSite.SITE + "/book/1/", download.getStringExtra("bookPath"));
		assertEquals(StandInSite.SITE, download.getStringExtra("bookSite"));
		assertTrue(download.getBooleanExtra("isnewbook", false));
	}

	@Test
	public void aBookReadFromItsPageThatIsAlreadyOnTheShelfIsSavedUnderAnotherName() throws Exception {
		// the ranking names no authors: the details come from each book's page
		JsonObject rule = new JsonObject(StandInSite.rule());
		// put returns the same object, so both keys land on the first classlist entry; the empty
		// rulebookauthor leaves the ranking rows without authors.
		rule.getJsonArray("classlist").getJsonObject(0).put("rulebookneedscreate", true).put("rulebookauthor", "");
		BookFileUtil.writeNativeFile(rule.toString(), RuleManager.ruleDir() + StandInSite.SITE + ".rule");
		// A shelf folder already named after the book is what makes the download ask for another
		// name below.
		new File(AppSettings.aaReadPath, "山间小记").mkdirs();
		((AareadApp) RuntimeEnvironment.getApplication()).ensureInit();
		// Both calls come after the rule file is rewritten and before the activity is built, so
		// the app rereads the site information first.
		RuleManager.refreshSiteInfos();
		// Opens the table directly with the two extras the rankings grid would set, skipping
		// TopInfoActivity.
		Intent open = new Intent().putExtra("TopName", "总榜").putExtra("SiteName", "本机书站");
		final TopTableActivity table = Robolectric.buildActivity(TopTableActivity.class, open).setup().get();
		ListView list = (ListView) table.findViewById(R.id.hp);
		waitForRows(table, list, 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The author reaches the dialog only after the book's page is read, so the wait holds
		// until the message contains it, not just until the dialog shows.
		StandInSite.waitFor("the details", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
				return details != null && details.isShowing() && shadowOf(details).getMessage().toString().contains("林青");
			}
		});
		// Here the neutral button shows another dialog naming the book instead of starting the
		// download at once.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("《山间小记》"));
		// The negative choice leads to a name prompt, prefilled with the book name plus _1 because
		// the plain name is taken on the shelf.
		press(DialogInterface.BUTTON_NEGATIVE);
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("山间小记_1", ((EditText) shadowOf(name).getView()).getText().toString());
		// Accepting starts ChapterActivity with the new name as the save path; the book's URL is
		// unchanged.
		press(DialogInterface.BUTTON_POSITIVE);
		Intent download = shadowOf(table).getNextStartedActivity();
		assertEquals(ChapterActivity.class.getName(), download.getComponent().getClassName());
		assertEquals("山间小记_1", download.getStringExtra("bookSavePath"));
		assertEquals("http://" + StandInSite.SITE + "/book/1/", download.getStringExtra("bookPath"));
		assertEquals("林青", download.getStringExtra("bookAuthor"));
	}

	@Test
	public void aRankingWhoseListRuleIsMissingListsNoBooks() throws Exception {
		JsonObject rule = new JsonObject(StandInSite.rule());
		// The second toplist entry gets ruleindex "latest". The assertion below expects the page
		// to load yet leave no items.
		rule.getJsonArray("toplist").getJsonObject(1).put("ruleindex", "latest");
		BookFileUtil.writeNativeFile(rule.toString(), RuleManager.ruleDir() + StandInSite.SITE + ".rule");
		((AareadApp) RuntimeEnvironment.getApplication()).ensureInit();
		RuleManager.refreshSiteInfos();
		Intent open = new Intent().putExtra("TopName", "新书榜").putExtra("SiteName", "本机书站");
		final TopTableActivity table = Robolectric.buildActivity(TopTableActivity.class, open).setup().get();
		final TextView title = (TextView) table.findViewById(R.id.gf);
		// The title bar gains a "[" once a load has finished; only then does an empty listItems
		// prove that nothing was listed.
		StandInSite.waitFor("the page load", () -> title.getText().toString().contains("["));
		assertEquals(0, table.listItems.size());
	}

	@Test
	public void sitesLeftOutOfTheSearchAreHiddenFromTheRankingsWhenSetSo() throws Exception {
		SiteInfo site = new SiteInfo();
		site.setAddress(StandInSite.SITE);
		site.setInuse(false);
		ArrayList sites = new ArrayList();
		sites.add(site);
		BookFileUtil.saveSiteRules(sites);
		// siteStatus true turns on hiding such sites. commit writes at once, before ensureInit
		// reads the preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("aareaderconfig", 0).edit().putBoolean("siteStatus", true).commit();
		((AareadApp) RuntimeEnvironment.getApplication()).ensureInit();
		TopInfoActivity rankings = Robolectric.buildActivity(TopInfoActivity.class).setup().get();
		final ExpandableListView groups = (ExpandableListView) rankings.findViewById(android.R.id.list);
		// Only the adapter's arrival is awaited, since with no groups there is no count to wait
		// for.
		StandInSite.waitFor("the list", new Callable<Boolean>() {
			public Boolean call() {
				return groups.getExpandableListAdapter() != null;
			}
		});
		assertEquals(0, groups.getExpandableListAdapter().getGroupCount());
	}

	/**
	 * Clicks a button of the newest AlertDialog and idles the main looper, so a dialog the click
	 * opens is the latest one when this returns.
	 */
	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Measures and lays out at an exact 480 by 800 size, which makes a list that is not attached
	 * to a window create its visible child views.
	 */
	private static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	/**
	 * Returns the first child whose text matches exactly and throws AssertionError when none does.
	 * Every child is cast to Button on the way.
	 */
	private static View button(ViewGroup grid, String text) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (((Button) grid.getChildAt(i)).getText().toString().equals(text)) {
				return grid.getChildAt(i);
			}
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * Both the exact list size and the number in the title are required, so a title left over from
	 * the previous load does not pass. For rows 2 the title must contain "2".
	 */
	private static void waitForRows(final TopTableActivity table, final ListView list, final int rows) throws Exception {
		StandInSite.waitFor(rows + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return table.listItems.size() == rows && ((TextView) table.findViewById(R.id.gf)).getText().toString().contains(String.valueOf(rows));
			}
		});
	}

	/**
	 * Builds a fresh row view for the position and reads its R.id.dl text; callers use that text
	 * both as the check and as the failure message.
	 */
	private static String rowText(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.dl)).getText().toString();
	}
}
