/*
 * Writes rule JSON files into the rule folder of the current storage root, has RuleManager reload
 * them, and checks the site definitions and ranking groups built from them. Every test relies on
 * the @Before step having initialised the app, so that RuleManager.ruleDir() points into that
 * root. The second test then switches the root through the saved preference and a
 * reinitialisation, and expects the loaded rules to follow the new root.
 */
package com.torberix.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.torberix.AareadApp;
import com.torberix.download.BookFileUtil;
import com.torberix.download.booksite.SiteDefine;
import com.torberix.toplist.TopList;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules are read from the storage root's rule folder: what a rule file gives and which files are left out. */
@RunWith(RobolectricTestRunner.class)
public class RuleManagerTest {
	/**
	 * A fresh folder for each test, used as the alternative storage root so its rule files cannot
	 * mix with those of the default root.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * One well-formed rule. Its search section's siteindex is the key findSiteDefine looks up, and
	 * its single ranking's ruleindex t1 matches the single classlist entry. The version is a JSON
	 * string here, yet it is expected back as the int 3.
	 */
	static final String RULE = "{\"sitename\":\"排行站\",\"version\":\"3\","
			+ "\"searchrule\":{\"siteindex\":\"www.top-site.example\",\"searchurl\":\"http://www.top-site.example/s\"},"
			+ "\"contentrule\":{\"listrulebase\":\"//ul/li\",\"txtrule\":\"string(.)\"},"
			+ "\"toplist\":[{\"topname\":\"总榜\",\"siteurl\":\"www.top-site.example\",\"baseurl\":\"http://www.top-site.example/top?p=@PAGENO@\",\"ruleindex\":\"t1\",\"encoder\":\"utf-8\"}],"
			+ "\"classlist\":[{\"ruleindex\":\"t1\",\"rulebase\":\"//li\",\"rulebookname\":\"string(a)\"}]}";

	@Before
	public void start() {
		((AareadApp) RuntimeEnvironment.getApplication()).ensureInit();
	}

	/**
	 * Creates the rule folder before writing, because writeNativeFile gets a file path inside it.
	 * The name is appended to ruleDir() as is, the same path loadPath is later compared with.
	 */
	static void writeRule(String name, String json) {
		new File(RuleManager.ruleDir()).mkdirs();
		BookFileUtil.writeNativeFile(json, RuleManager.ruleDir() + name);
	}

	@Test
	public void aRuleFileGivesItsSiteAndRankingsAndBrokenOrUnusedFilesAreLeftOut() {
		writeRule("top.rule", RULE);
		// Truncated JSON, which the load has to skip without losing the valid file.
		writeRule("broken.rule", "{\"sitename\":");
		// Parses, but its search section marks it as not in use. The count of 1 below shows that
		// neither this file nor the broken one is kept.
		writeRule("off.rule", "{\"sitename\":\"停用站\",\"version\":\"x\",\"searchrule\":{\"siteindex\":\"www.off.example\",\"isinuse\":false}}");
		RuleManager.refreshSiteInfos();
		RuleManager.resetRuleStamp();

		// Exactly one of the three files becomes a site: top.rule.
		assertEquals(1, RuleManager.getSiteDefines().size());
		SiteDefine site = RuleManager.findSiteDefine("www.top-site.example");
		assertNotNull(site);
		assertEquals("排行站", site.sitename);
		assertEquals(3, site.version);
		// A rule read from storage is not flagged as an asset, and it keeps the file it came from.
		// SiteRulesTest shows that saves go back to that file.
		assertFalse(site.isasset);
		assertEquals(RuleManager.ruleDir() + "top.rule", site.loadPath);
		assertEquals("the alias defaults to the index", "www.top-site.example", site.sitealias);
		assertEquals("the search encoding defaults to GBK", "GBK", site.searchencoder);
		assertEquals("//ul/li", site.listrulebase);
		assertNull(RuleManager.findSiteDefine("www.off.example"));
		// loadRuleJson gives back the rule's JSON. It is checked here by one key.
		assertEquals("排行站", RuleManager.loadRuleJson(site).optString("sitename"));

		// A raw list filled in place. One TopList comes back for the one site that has rankings.
		ArrayList groups = new ArrayList();
		RuleManager.collectTopLists(groups);
		assertEquals(1, groups.size());
		TopList group = (TopList) groups.get(0);
		assertEquals("排行站", group.getName());
		// Position 0 holds an entry the rule file does not list, so the file's own ranking comes
		// at position 1.
		assertEquals("超级看书", group.getTop(0).getName());
		assertEquals("总榜", group.getTop(1).getName());
		// Both lookups go by site name, not by index. findTopDefine pairs it with the classlist
		// ruleindex, and findTopInfo pairs it with the ranking's topname.
		assertEquals("//li", RuleManager.findTopDefine("排行站", "t1").rulebase);
		assertEquals("http://www.top-site.example/top?p=@PAGENO@", RuleManager.findTopInfo("排行站", "总榜").getBaseurl());
	}

	@Test
	public void anotherStorageRootBringsItsOwnRules() throws Exception {
		// The default root's rule is loaded first, so the null check after the switch proves it
		// was dropped and not just never read.
		writeRule("top.rule", RULE);
		RuleManager.refreshSiteInfos();
		assertNotNull(RuleManager.findSiteDefine("www.top-site.example"));
		// the user picks another root folder, written to earlier, in the settings; the main screen then sets the app up again
		File other = folder.newFolder("aaRead");
		// The other root keeps its rules under the same rule subfolder.
		File older = new File(other, "rule/other.rule");
		older.getParentFile().mkdirs();
		BookFileUtil.writeNativeFile(RULE.replace("www.top-site", "www.other").replace("排行站", "别的站"), older.getPath());
		// Dated 86400000 ms (one day) back, so it is older than anything written in this run. The
		// reload must still pick it up.
		older.setLastModified(System.currentTimeMillis() - 86400000L);
		// commit writes the preference synchronously, so it is stored before reinitialize reads
		// it.
		RuntimeEnvironment.getApplication().getSharedPreferences("aareaderconfig", 0).edit().putString("apppath", other.getPath()).commit();
		((AareadApp) RuntimeEnvironment.getApplication()).reinitialize();
		assertEquals(other.getPath(), AppSettings.aaReadPath);
		assertNull(RuleManager.findSiteDefine("www.top-site.example"));
		assertNotNull(RuleManager.findSiteDefine("www.other.example"));
		ArrayList groups = new ArrayList();
		RuleManager.collectTopLists(groups);
		assertEquals(1, groups.size());
		assertEquals("别的站", ((TopList) groups.get(0)).getName());
	}
}
