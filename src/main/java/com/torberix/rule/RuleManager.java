/*
 * Reads book-site rule files, which are JSON, from the app's built-in "rule" assets and from a
 * rule folder on storage, and turns them into SiteDefine objects and ranking lists (TopList) that
 * are cached in static fields. loadAssetRules parses the built-in files first, and waitForAssets
 * runs it once a Context has been set. loadSiteDefines and mergeTopLists then lay the folder's
 * files over the built-in ones, keyed by siteindex, and a downloaded rule only wins when its
 * version is higher. Public readers are synchronized on the class and pass through waitForAssets.
 * siteCacheValid, a null siteInfos and ruleStamp mark the caches for rebuilding, and
 * importSiteList downloads newer rule files into the folder.
 */
package com.torberix.rule;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.content.res.AssetManager;

import com.torberix.download.booksite.SiteDefine;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.BookFileUtil;
import com.torberix.toplist.TopDefine;
import com.torberix.toplist.TopInfo;
import com.torberix.toplist.TopList;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class RuleManager {
	// 缓存结果，这样频繁使用时提高速度
	private static ArrayList siteDefines = null;
	/**
	 * Site rules parsed from the built-in assets only. Version checks compare downloaded rules
	 * against these.
	 */
	private static ArrayList assetSiteDefines = null;
	/**
	 * When false, the next loadSiteDefines clears siteDefines and rereads the rule folder.
	 */
	private static boolean siteCacheValid = false;
	/**
	 * Built lazily by getSiteInfos and reset to null by loadAssetRules.
	 */
	private static ArrayList siteInfos = null;
	/**
	 * Newest lastModified time seen among the rule folder's files. mergeTopLists skips its work
	 * while no file is newer than this.
	 */
	private static long ruleStamp = 0;
	/**
	 * Needed for asset access. Until it is set, waitForAssets keeps sleeping instead of loading.
	 */
	private static Context appContext = null;
	/**
	 * Set only at the end of a full loadAssetRules pass. It releases waitForAssets.
	 */
	private static boolean assetsLoaded = false;
	/**
	 * The trailing slash lets callers append a file name directly, as importSiteList does with
	 * siteindex + ".rule".
	 */
	public static String ruleDir() {
		return AppSettings.aaReadPath + "/rule/";
	}
	/**
	 * Merged ranking lists that the lookups and collectTopLists read. mergeTopLists refills this
	 * list in place.
	 */
	private static ArrayList topLists = new ArrayList();
	/**
	 * Ranking lists from the built-in assets. Once this list is non-empty, loadAssetRules treats
	 * the assets as already parsed.
	 */
	private static ArrayList builtinTopLists = null;

	// 清除记录规则文件的最后更新时间，下次合并排行榜时会重新读取规则文件
	public static void resetRuleStamp() {
		// mergeTopLists only returns early when 0 < newest file time <= ruleStamp, so zero
		// guarantees a full reread.
		ruleStamp = 0;
	}

	public static void setContext(Context contenxt) {
		appContext = contenxt;
	}

	/**
	 * Copies only the fields the two rule sections define. The "searchrule" section supplies
	 * siteindex and isinuse, which the loaders check before keeping a rule.
	 */
	private static SiteDefine parseSiteDefine(JsonObject json) {
		SiteDefine siteDefine = new SiteDefine();
		siteDefine.sitename = json.optString("sitename");
		try {
			// A missing or non-numeric "version" makes parseInt throw, which is swallowed, so the
			// SiteDefine keeps its default version.
			siteDefine.version = Integer.parseInt(json.optString("version"));
		} catch (Exception e) {
		}
		readSearchRules(json.optJsonObject("searchrule"), siteDefine);
		readContentRules(json.optJsonObject("contentrule"), siteDefine);
		return siteDefine;
	}

	/**
	 * Rereads the raw JSON behind an already-loaded rule. loadPath is an asset name when isasset
	 * is set, and a file path otherwise. Any read or parse error is printed and null is returned.
	 */
	public static JsonObject loadRuleJson(SiteDefine site) {
		JsonObject json = null;
		InputStream fis = null;
		try {
			if (site.isasset) {
				// Asset rules store only the file name in loadPath (see loadAssetRules), so the
				// "rule/" folder prefix is added back here.
				fis = appContext.getAssets().open("rule/" + site.loadPath);
			} else {
				fis = new FileInputStream(new File(site.loadPath));
			}
			BufferedInputStream bis = new BufferedInputStream(fis);
			json = new JsonObject(fis);
			bis.close();
			fis.close();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e1) {
					ThrowableExtension.printStackTrace(e1);
				}
			}
		}
		return json;
	}

	/**
	 * A null section leaves every content field at its SiteDefine default.
	 */
	private static void readContentRules(JsonObject jsonrules, SiteDefine siteDefine) {
		if (jsonrules != null) {
			siteDefine.listcontenturl = jsonrules.optString("listcontenturl");
			siteDefine.listcontentformat = jsonrules.optString("listcontentformat");
			siteDefine.listcontentisjson = jsonrules.optBoolean("listcontentisjson", false);

			siteDefine.listrulebase = jsonrules.optString("listrulebase");
			siteDefine.listReverse = jsonrules.optBoolean("listreverse", false);
			siteDefine.listsortx = jsonrules.optInt("listsortx", 0);
			siteDefine.listsorty = jsonrules.optInt("listsorty", 0);
			JsonArray arrayx = jsonrules.optJsonArray("arrayx");
			// Arrays of one element are ignored, so only arrays of two or more entries replace the
			// default. For example, [3] is skipped while [3,1] gives arrayx {3,1}.
			if (arrayx != null && arrayx.length() > 1) {
				siteDefine.arrayx = new int[arrayx.length()];
				for (int i = 0; i < arrayx.length(); i++) {
					siteDefine.arrayx[i] = arrayx.optInt(i);
				}
			}

			siteDefine.listrulename = jsonrules.optString("listrulename");

			siteDefine.listruleurl = jsonrules.optString("listruleurl");
			siteDefine.listrulebasenext = jsonrules.optString("listrulebasenext");
			siteDefine.listrulenamenext = jsonrules.optString("listrulenamenext");
			siteDefine.listruleurlnext = jsonrules.optString("listruleurlnext");
			JsonArray extendlistrule = jsonrules.optJsonArray("extendlistrule");
			// The null check is part of the loop condition, so a missing array means no
			// iterations. Blank or whitespace-only entries are skipped.
			for (int i = 0; extendlistrule != null && i < extendlistrule.length(); i++) {
				String listrule = extendlistrule.optString(i);
				if (listrule != null && listrule.trim().length() > 0) {
					siteDefine.addExtendListRule(listrule);
				}
			}
			siteDefine.extendListSize = jsonrules.optInt("extendlistsize", 0);

			siteDefine.m_listrulebase = jsonrules.optString("m_listrulebase");
			siteDefine.m_listsortx = jsonrules.optInt("m_listsortx", 0);
			siteDefine.m_listsorty = jsonrules.optInt("m_listsorty", 0);
			JsonArray m_arrayx = jsonrules.optJsonArray("m_arrayx");
			// Same rule as arrayx: an array must hold at least two numbers to be copied.
			if (m_arrayx != null && m_arrayx.length() > 1) {
				siteDefine.m_arrayx = new int[m_arrayx.length()];
				for (int i = 0; i < m_arrayx.length(); i++) {
					siteDefine.m_arrayx[i] = m_arrayx.optInt(i);
				}
			}
			siteDefine.m_listrulename = jsonrules.optString("m_listrulename");
			siteDefine.m_listruleurl = jsonrules.optString("m_listruleurl");
			JsonArray replacelist = jsonrules.optJsonArray("replacelist");
			// Each replacement pair comes from an object with "key" and "val". Non-object entries
			// are skipped.
			for (int i = 0; replacelist != null && i < replacelist.length(); i++) {
				JsonObject jsonreplace = replacelist.optJsonObject(i);
				if (jsonreplace != null) {
					siteDefine.addreplacelists(jsonreplace.optString("key"), jsonreplace.optString("val"));
				}
			}
			siteDefine.sublistrulebase = jsonrules.optString("sublistrulebase");
			siteDefine.sublistruleurl = jsonrules.optString("sublistruleurl");
			siteDefine.firstsuburlnotexit = jsonrules.optBoolean("firstsuburlnotexit", false);
			siteDefine.bookencoder = jsonrules.optString("bookencoder");
			siteDefine.txturlrule = jsonrules.optString("txturlrule");
			siteDefine.txtrulebasenext = jsonrules.optString("txtrulebasenext");
			siteDefine.txtrulenext = jsonrules.optString("txtrulenext");

			siteDefine.txtrulebase = jsonrules.optString("txtrulebase");
			siteDefine.txtrule = jsonrules.optString("txtrule");
			siteDefine.txtsprule = jsonrules.optString("txtsprule");
			siteDefine.viprulebase = jsonrules.optString("viprulebase");
			siteDefine.viprule = jsonrules.optString("viprule");
			siteDefine.imgcontentrulebase = jsonrules.optString("imgcontentrulebase");
			siteDefine.imgcontentrule = jsonrules.optString("imgcontentrule");
			// Defaults pick the src attribute of img nodes when a rule names neither.
			siteDefine.imgcontentnodename = jsonrules.optString("imgcontentnodename", "img");
			siteDefine.imgcontentattrname = jsonrules.optString("imgcontentattrname", "src");
			siteDefine.gifrulebase = jsonrules.optString("gifrulebase");
			siteDefine.gifruleurl = jsonrules.optString("gifruleurl");
			siteDefine.coverrule = jsonrules.optString("coverrule");
			siteDefine.coverurlrule = jsonrules.optString("coverurlrule");
			siteDefine.coverhtmlrule = jsonrules.optString("coverhtmlrule");

		}

	}

	// 保持文本原样
	private static String keepText(String text) {
		// Returns its argument unchanged. It wraps every ranking text read in readTopLists.
		return text;
	}

	/**
	 * Builds one TopList for a rule and appends it to output only when no built-in rule has the
	 * same siteindex, or the given rule's version is higher. For example, a built-in v3 with a
	 * downloaded v3 adds nothing, while a downloaded v4 is added.
	 */
	private static void readTopLists(JsonObject json, SiteDefine siteDefine, ArrayList output) {
		TopList topList = new TopList(siteDefine.sitename, siteDefine.siteindex);
		topList.isinuse = siteDefine.isinuse;
		JsonArray jsonarray = json.optJsonArray("toplist");
		//排行榜关联以整个规则的版本为准
		SiteDefine aSiteDefine = findAssetSiteDefine(siteDefine.siteindex);
		if (aSiteDefine == null || aSiteDefine.version < siteDefine.version) {
			// The list is added before it is filled, so a rule with no "toplist" array still
			// yields a list holding just the fixed first entry.
			output.add(topList);
			// 添加超级看书
			TopInfo topInfo = new TopInfo();
			topInfo.setInuse(true);
			topInfo.setName("超级看书");
			topInfo.setSiteurl(siteDefine.siteindex);
			topList.add(topInfo);
			if (jsonarray == null || jsonarray.length() == 0) {
				// An empty or missing "toplist" also skips "classlist", so no TopDefine entries
				// are read in that case.
				return;
			}
			if (jsonarray != null) {
				int size = jsonarray.length();
				JsonObject jsontemp;
				for (int i = 0; i < size; i++) {
					jsontemp = jsonarray.optJsonObject(i);
					topInfo = new TopInfo();
					topInfo.setInuse(true);
					topInfo.setName(keepText(jsontemp.optString("topname")));
					topInfo.setSiteurl(keepText(jsontemp.optString("siteurl")));
					topInfo.setBaseurl(keepText(jsontemp.optString("baseurl")));
					topInfo.setFirsturl(keepText(jsontemp.optString("firsturl")));
					topInfo.setRuleindex(keepText(jsontemp.optString("ruleindex")));
					topInfo.setEncoder(keepText(jsontemp.optString("encoder")));
					topList.add(topInfo);
				}
				// The source array is emptied once its entries are copied into TopInfo objects.
				jsonarray.clear();
			}
			// "classlist" holds the parsing rules (TopDefine) for the ranking pages. findTopDefine
			// looks them up later by URL.
			jsonarray = json.optJsonArray("classlist");

			if (jsonarray != null) {
				int size = jsonarray.length();
				for (int i = 0; i < size; i++) {
					JsonObject json2 = jsonarray.optJsonObject(i);
					if (json2 != null) {
						TopDefine topDefine = new TopDefine();
						topDefine.ruleindex = keepText(json2.optString("ruleindex"));
						topDefine.rulebase = keepText(json2.optString("rulebase"));
						topDefine.rulebookname = keepText(json2.optString("rulebookname"));
						topDefine.rulebookindex = keepText(json2.optString("rulebookindex"));
						topDefine.rulebookneedscreate = json2.optBoolean("rulebookneedscreate", false);
						topDefine.rulebookauthor = keepText(json2.optString("rulebookauthor"));
						topDefine.ruletoporder = keepText(json2.optString("ruletoporder"));
						topDefine.rulebooktype = keepText(json2.optString("rulebooktype"));
						topDefine.rulebookupdatetime = keepText(json2
								.optString("rulebookupdatetime"));
						topDefine.rulebooklastchapter = keepText(json2
								.optString("rulebooklastchapter"));
						topDefine.rulebookcontent = keepText(json2.optString("rulebookcontent"));
						topDefine.ruletophits = keepText(json2.optString("ruletophits"));
						topDefine.rulejson = keepText(json2.optString("rulejson"));
						topList.addDef(topDefine);
					}
				}
			}
		}
	}

	/**
	 * Parses a downloaded rule file only far enough for ranking lists: name, version and search
	 * rules, not content rules. Any failure is printed and leaves toplist unchanged.
	 */
	private static void loadRuleFile(String file, ArrayList toplist) {
		InputStream fis = null;
		try {
			fis = new FileInputStream(new File(file));
			BufferedInputStream bis = new BufferedInputStream(fis);
			JsonObject json = new JsonObject(fis);
			bis.close();
			fis.close();
			SiteDefine siteDefine = new SiteDefine();
			siteDefine.sitename = json.optString("sitename");
			try {
				siteDefine.version = Integer.parseInt(json.optString("version"));
			} catch (Exception e) {
			}
			readSearchRules(json.optJsonObject("searchrule"), siteDefine);
			// readTopLists decides whether this file's list is added, by comparing its version
			// with the built-in one.
			RuleManager.readTopLists(json, siteDefine, toplist);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e1) {
					ThrowableExtension.printStackTrace(e1);
				}
			}
		}
	}

	// 这个函数属于耗时操作
	public static synchronized void collectTopLists(ArrayList output) {
		try {
			RuleManager.waitForAssets();
			reloadTopLists();
			Iterator iterator = topLists.iterator();
			TopList topList;
			String siteindex;
			while (iterator.hasNext()) {
				topList = (TopList) iterator.next();
				siteindex = topList.getSiteindex();
				// 受限模式下只保留部分站点的排行榜
				if (AppSettings.isLoadingPage) {
					if (siteindex.contains("qidian.com")) {
						output.add(topList);
					} else if (siteindex.contains("zongheng.com")) {
						output.add(topList);
					} else if (siteindex.contains("qq.com")) {
						output.add(topList);
					}
				} else {
					output.add(topList);
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	// 按网址特征或易读名称精确匹配
	public static SiteDefine findSiteDefine(String name) {
		ArrayList allsites = RuleManager.getSiteDefines();
		int size = allsites.size();
		SiteDefine site;
		for (int i = 0; i < size; i++) {
			site = (SiteDefine) allsites.get(i);
			if (site.siteindex.equals(name) || site.sitealias.equals(name)) {
				return site;
			}
		}
		return null;
	}

	/**
	 * Substring match: the first rule whose siteindex or non-empty alias occurs anywhere in url is
	 * returned, else null. List order therefore decides between overlapping keys; for example, a
	 * shorter siteindex earlier in the list shadows a longer one later.
	 */
	public static SiteDefine findSiteForUrl(String url) {
		SiteDefine selectsite = null;
		ArrayList allsites = RuleManager.getSiteDefines();
		int size = allsites.size();
		SiteDefine site;
		for (int i = 0; i < size; i++) {
			site = (SiteDefine) allsites.get(i);
			if (url.indexOf(site.siteindex) != -1) { // 根据网址特征指定
				selectsite = site;
				break;
			}
			// 根据易读名称另外指定
			if (site.sitealias != null && site.sitealias.length() > 0) {
				if (url.indexOf(site.sitealias) != -1) {
					selectsite = site;
					break;
				}
			}
		}
		return selectsite;

	}

	/**
	 * Several lists may share a name. The search moves on to the next list with that name when
	 * getTopInfoByeIndex gives null for url.
	 */
	public static synchronized TopInfo findTopInfo(String topname, String url) {
		if (topLists == null) {
			return null;
		}
		TopList topList;
		TopInfo topInfo = null;
		int tsize = topLists.size();
		for (int i = 0; i < tsize; i++) {
			topList = (TopList) topLists.get(i);
			if (topname.equals(topList.getName())) {
				if ((topInfo = topList.getTopInfoByeIndex(url)) != null) {
					break;
				}
			}
		}
		return topInfo;
	}

	/**
	 * Same search as findTopInfo, but it returns the TopDefine that getDefineByIndex matches in
	 * the first list named topname that has one.
	 */
	public static synchronized TopDefine findTopDefine(String topname, String url) {
		if (topLists == null) {
			return null;
		}
		TopList topList;
		TopDefine topDefine = null;
		int tsize = topLists.size();
		for (int i = 0; i < tsize; i++) {
			topList = (TopList) topLists.get(i);
			if (topname.equals(topList.getName())) {
				if ((topDefine = topList.getDefineByIndex(url)) != null) {
					break;
				}
			}
		}
		return topDefine;
	}

	/**
	 * Rebuilds output from the built-in lists plus the rule folder. Downloaded lists replace
	 * built-in ones with the same siteindex and are appended otherwise. For example, built-in A, B
	 * with downloaded B', C gives A, B', C.
	 */
	private static void mergeTopLists(ArrayList output) {
		ArrayList templist = new ArrayList();
		ArrayList loadlist = new ArrayList();
		File path = new File(ruleDir());
		if (!path.exists()) {
			path.mkdir();
		}
		// A null result skips the folder entirely, and output is rebuilt from the built-in lists
		// alone.
		File[] files = AppSettings.listBookFiles(path);
		if (files != null) {
			long maxstamp = 0;
			for (int i = 0; i < files.length; i++) {
				long filestamp = files[i].lastModified();
				if (filestamp > maxstamp) {
					maxstamp = filestamp;
				}
			}
			// When no file is newer than the last merge, output is left exactly as it was. An
			// empty folder gives maxstamp 0, so the merge still runs.
			if (maxstamp > 0 && maxstamp <= RuleManager.ruleStamp) {
				return;
			}
			RuleManager.ruleStamp = maxstamp;
			for (int i = 0; i < files.length; i++) {
				// Subfolders are not read.
				if (files[i].isDirectory()) {

				} else {
					loadRuleFile(files[i].getPath(), loadlist);
				}
			}
		}
		// 读取内置的
		for (int i = 0; i < builtinTopLists.size(); i++) {
			templist.add((TopList) builtinTopLists.get(i));
		}
		// 装载，内置的更优先装载
		int k, l, tsize;
		// Built-in lists go in first, in asset order. Lists with isinuse false are left out.
		output.clear();
		TopList topList;
		for (k = 0; k < templist.size(); k++) {
			topList = (TopList) templist.get(k);
			if (topList.isinuse) {
				output.add(topList);
			}
		}
		int lsize = loadlist.size();
		for (k = 0; k < lsize; k++) {
			topList = (TopList) loadlist.get(k);
			if (topList.isinuse) {
				boolean found = false;
				tsize = output.size();
				for (l = 0; l < tsize; l++) {
					TopList ttopList = (TopList) output.get(l);
					// Matching on siteindex keeps each site's position from the built-in order
					// when it is overridden. A second downloaded list for the same site replaces
					// the first one.
					if (topList.getSiteindex().equals(ttopList.getSiteindex())) {
						output.set(l, topList);
						found = true;
						break;
					}
				}
				if (!found) {
					output.add(topList);
					continue;
				}
			}
		}
		loadlist.clear();
		templist.clear();
		templist.trimToSize();
	}

	/**
	 * Built once from the current site rules. Later calls return the same list until
	 * loadAssetRules sets it to null or refreshSiteInfos refills it.
	 */
	public static synchronized ArrayList getSiteInfos() {
		if (siteInfos == null) {
			siteInfos = new ArrayList();
			SiteInfo siteInfo;
			SiteDefine sitedefine;
			ArrayList allsites = RuleManager.getSiteDefines();
			int size = allsites.size();
			for (int i = 0; i < size; i++) {
				sitedefine = (SiteDefine) allsites.get(i);
				siteInfo = new SiteInfo();
				siteInfo.setName(sitedefine.sitename);
				siteInfo.setAddress(sitedefine.siteindex);
				siteInfo.setOpenurl(sitedefine.openurl);
				siteInfo.setAlias(sitedefine.sitealias);
				siteInfo.setInuse(sitedefine.isinuse);
				siteInfo.setIssupporthead(sitedefine.issupporthttphead);
				siteInfo.setIsneedjavascript(sitedefine.isneedjavascript);
				siteInfos.add(siteInfo);
			}
		}
		return siteInfos;
	}

	/**
	 * Takes JSON text with a "sitelist" array of {siteindex, siteurl, version} and downloads each
	 * rule that is missing locally or has a higher listed version. The return value counts entries
	 * that needed a download, whether or not the file was then written.
	 */
	public static int importSiteList(String urlencoder) {
		int count = 0;
		try {
			JsonObject sitelistJson = new JsonObject(urlencoder);
			JsonArray sitelist = sitelistJson.optJsonArray("sitelist");
			if (sitelist == null) {
				return 0;
			}
			ArrayList sitelists = new ArrayList();
			int size = sitelist.length();
			boolean updatedsite = false;
			for (int i = 0; i < size; i++) {
				JsonObject siteJson = sitelist.getJsonObject(i);
				SiteListItem slistitem = new SiteListItem();
				slistitem.siteindex = siteJson.optString("siteindex");
				slistitem.siteurl = siteJson.optString("siteurl");
				// getInt, getJsonObject and the later parseInt can throw. The catch below then
				// stops the loop, and the count reached so far is returned.
				slistitem.version = siteJson.getInt("version");
				sitelists.add(slistitem);
				int k;
				// 本地没有的规则，或者本地版本较旧的规则需要下载
				boolean needdown = true;
				for (k = 0; k < siteDefines.size(); k++) {
					SiteDefine sitedefine = (SiteDefine) siteDefines.get(k);
					if (sitedefine.siteindex.equals(slistitem.siteindex)) {
						// For example, a listed version 5 against a local version 3 gives true,
						// and a listed 3 against a local 3 gives false.
						needdown = slistitem.version > sitedefine.version;
						break;
					}
				}
				if (!needdown) {
					continue;
				}
				count++;

				String jsonstring = BookFileUtil.httpGetText(slistitem.siteurl);
				JsonObject jj = new JsonObject(jsonstring);
				String siteindex = jj.optJsonObject("searchrule").optString("siteindex");
				int version = Integer.parseInt(jj.optString("version"));
				// The downloaded file must name the same siteindex as the list entry, and its
				// version must equal the listed version. Otherwise nothing is written, even though
				// the entry was counted.
				if (siteindex.equals(slistitem.siteindex)) {
					String rulePath = ruleDir() + slistitem.siteindex
							+ ".rule";
					// The file name is built from text out of the downloaded list, so the
					// canonical-path check keeps values such as "../x" from writing outside the
					// rule folder.
					if (slistitem.version == version && isInsideRuleDir(rulePath)) {
						BookFileUtil
								.writeNativeFile(jsonstring, rulePath);
						updatedsite = true;
					}
				}
			}
			if (updatedsite) {
				// refreshSiteInfos clears siteCacheValid, so the new files are read into
				// siteDefines along with siteInfos.
				refreshSiteInfos();
			}
			sitelist.clear();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return count;
	}

	/**
	 * True only for paths strictly below the rule folder after resolving "..", symlinks and the
	 * like. The folder itself fails the check because the separator is required. Any IOException
	 * counts as outside.
	 */
	private static boolean isInsideRuleDir(String path) {
		try {
			String base = new File(ruleDir()).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Forces siteDefines to be reread and rebuilds siteInfos in place.
	 */
	public static synchronized void refreshSiteInfos() {
		// Must come before getSiteDefines so the folder is reread rather than served from cache.
		siteCacheValid = false;
		SiteInfo siteInfo;
		SiteDefine sitedefine;
		if (siteInfos == null) {
			siteInfos = new ArrayList();
		} else {
			siteInfos.clear();
		}
		ArrayList siteDefines = RuleManager.getSiteDefines();
		int sdsize = siteDefines.size();
		for (int i = 0; i < sdsize; i++) {
			sitedefine = (SiteDefine) siteDefines.get(i);
			siteInfo = new SiteInfo();
			siteInfo.setName(sitedefine.sitename);
			siteInfo.setAddress(sitedefine.siteindex);
			siteInfo.setOpenurl(sitedefine.openurl);
			siteInfo.setAlias(sitedefine.sitealias);
			siteInfo.setInuse(sitedefine.isinuse);
			siteInfo.setIssupporthead(sitedefine.issupporthttphead);
			siteInfo.setIsneedjavascript(sitedefine.isneedjavascript);
			siteInfos.add(siteInfo);
		}
	}

	/**
	 * Linear search of the built-in rules by exact siteindex. It returns null when the site has no
	 * built-in rule.
	 */
	private static SiteDefine findAssetSiteDefine(String siteindex) {
		for (int i = 0; i < assetSiteDefines.size(); i++) {
			SiteDefine sitedefine = (SiteDefine) assetSiteDefines.get(i);
			if (sitedefine.siteindex.equals(siteindex)) {
				return sitedefine;
			}
		}
		return null;
	}

	// 注意，ruleDir()=AppSettings.aaReadPath + "/rule/";
	// 这个方法最终返回的siteDefines是优先从下载目录获取的，所以新规则会出现，和旧规则取代的情形
	public static synchronized ArrayList getSiteDefines() {
		// 至少要等待内置文件读完才行
		waitForAssets();
		// Does nothing while siteCacheValid is true. Otherwise it rebuilds the merged list.
		loadSiteDefines();
		return siteDefines;
	}

	/**
	 * Parses one folder file into a SiteDefine, or returns null on any error.
	 */
	private static SiteDefine loadSiteDefineFile(String path) {
		InputStream fis = null;
		SiteDefine siteDefine = null;
		try {
			fis = new FileInputStream(new File(path));
			BufferedInputStream bis = new BufferedInputStream(fis);
			JsonObject json = new JsonObject(bis);
			bis.close();
			fis.close();
			// Cleared so the finally block does not close the stream a second time after a normal
			// read.
			fis = null;
			siteDefine = RuleManager.parseSiteDefine(json);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e1) {
					ThrowableExtension.printStackTrace(e1);
				}
			}
		}
		return siteDefine;
	}

	/**
	 * Parses every file under the assets "rule" folder into assetSiteDefines and builtinTopLists,
	 * then builds the merged site and ranking caches. Each call invalidates the caches first, so a
	 * changed storage root is read again.
	 */
	public static synchronized void loadAssetRules() {
		// 从程序文件里，读取规则
		InputStream fis = null;
		// 确保规则目录存在
		try {
			File file = new File(ruleDir());
			if (!file.exists()) {
				file.mkdir();
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		// Set up again (after another storage root was chosen): the rule folder is read anew.
		siteCacheValid = false;
		siteInfos = null;
		ruleStamp = 0;
		if (builtinTopLists == null) {
			builtinTopLists = new ArrayList();
		} else if (builtinTopLists.size() > 0) {
			// Assets are parsed only once. Later calls just leave the caches invalidated, and the
			// next reader rebuilds them from the current folder.
			return;
		}
		if (assetSiteDefines == null) {
			assetSiteDefines = new ArrayList();
		} else {
			assetSiteDefines.clear();
		}
		AssetManager assetManager = appContext.getAssets();
		StringBuilder sb = new StringBuilder();
		try {
			String filename[] = assetManager.list("rule");
			for (int i = 0; i < filename.length; i++) {
				sb.setLength(0);
				try {
					fis = appContext.getAssets().open(sb.append("rule/").append(filename[i]).toString());
					BufferedInputStream bis = new BufferedInputStream(fis);
					JsonObject json = new JsonObject(bis);
					bis.close();
					fis.close();
					SiteDefine siteDefine = RuleManager.parseSiteDefine(json);
					if (siteDefine != null) {
						siteDefine.isasset = true;
						// Only the asset file name is stored. loadRuleJson adds the "rule/" prefix
						// when reopening it.
						siteDefine.loadPath = filename[i];
					}
					// Rules without a siteindex or marked not in use give neither a ranking list
					// nor a site entry.
					if (siteDefine != null && siteDefine.siteindex != null
							&& siteDefine.isinuse) {
						RuleManager.readTopLists(json, siteDefine, builtinTopLists);
					}
					if (siteDefine != null && siteDefine.siteindex != null
							&& siteDefine.isinuse) {
						assetSiteDefines.add(siteDefine);
					}
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);

				}
			}
			// At this point assetSiteDefines is complete, so downloaded rules can be compared with
			// it by version.
			loadSiteDefines();
		} catch (IOException e2) {
			ThrowableExtension.printStackTrace(e2);
		}
		reloadTopLists();
		assetsLoaded = true;
	}

	/**
	 * Errors from the merge are printed and swallowed, leaving topLists in whatever state the
	 * merge reached.
	 */
	private static void reloadTopLists() {
		try {
			mergeTopLists(topLists);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	// 等待内置规则读取完成，没有设置上下文时会一直等待
	private static synchronized void waitForAssets() {
		// Each pass tries loading when a Context exists and then sleeps 2000 ms, so even the first
		// successful call returns only after that sleep.
		while (!assetsLoaded) {
			try {
				if (appContext != null) {
					loadAssetRules();
				}
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * A null section leaves siteindex unset, and the loaders then drop the rule. sitealias falls
	 * back to siteindex, and isinuse defaults to true.
	 */
	private static void readSearchRules(JsonObject json, SiteDefine siteDefine) {
		if (json != null) {
			siteDefine.siteindex = json.optString("siteindex");
			siteDefine.sitealias = json.optString("sitealias", siteDefine.siteindex);
			siteDefine.openurl = json.optString("openurl");
			siteDefine.searchurl = json.optString("searchurl");
			siteDefine.typejson = json.optString("typejson");

			siteDefine.searchurlref = json.optString("searchurlref");
			siteDefine.searchkey = json.optString("searchkey");
			siteDefine.searchwithget = json.optBoolean("searchwithget", false);
			siteDefine.encodeURIComponent = json.optBoolean("encodeURIComponent", false);
			siteDefine.urlencoder = json.optBoolean("urlencoder", false);
			siteDefine.escape = json.optBoolean("escape", false);

			// Search text is encoded as GBK unless the rule names another charset.
			siteDefine.searchencoder = json.optString("searchencoder", "GBK");
			siteDefine.isinuse = json.optBoolean("isinuse", true);
			siteDefine.visitbeforelist = json.optBoolean("visitbeforelist", false);
			siteDefine.issupporthttphead = json.optBoolean("issupporthttphead", true);
			siteDefine.isneedjavascript = json.optBoolean("isneedjavascript", false);
			siteDefine.maxdownloadthread = json.optInt("maxdownloadthread", 1);
			siteDefine.imgischapter = json.optBoolean("imgischapter", true);
			siteDefine.usegzip = json.optBoolean("usegzip", false);
			siteDefine.searchrulebookindexneedredirect = json.optBoolean("searchrulebookindexneedredirect",false);
			siteDefine.chapterencoder= json.optString("chapterencoder");
			// Unlike the other strings, this one defaults to null when absent.
			siteDefine.searchurlkey=json.optString("searchurlkey", null);
			JsonArray parmlist1 = json.optJsonArray("parmlist");
			JsonObject j1;
			// Each extra search parameter comes from an object with "key" and "val". Non-object
			// entries are skipped.
			if (parmlist1 != null) {
				for (int i = 0; i < parmlist1.length(); i++) {
					j1 = parmlist1.optJsonObject(i);
					if (j1 != null) {
						siteDefine.addsearchparams(j1.optString("key"), j1.optString("val"));
					}
				}
			}
			j1 = json.optJsonObject("searchbookname");
			if (j1 != null) {
				siteDefine.addsearchbookname(j1.optString("key"), j1.optString("val"));
			}
			j1 = json.optJsonObject("searchauthor");
			if (j1 != null) {
				siteDefine.addsearchauthor(j1.optString("key"), j1.optString("val"));
			}
			siteDefine.searchrulebase = json.optString("searchrulebase");
			siteDefine.searchrulebookname = json.optString("searchrulebookname");
			siteDefine.searchrulebookindex = json.optString("searchrulebookindex");
			siteDefine.searchrulebookauthor = json.optString("searchrulebookauthor");
			siteDefine.searchrulebookupdatetime = json
					.optString("searchrulebookupdatetime");
			siteDefine.searchrulebooklastchapter = json
					.optString("searchrulebooklastchapter");
			siteDefine.searchrulebookcontent = json.optString("searchrulebookcontent");
			siteDefine.searchneedscreatebook = json.optBoolean("searchneedscreatebook",
					false);

			siteDefine.searchrulebase1 = json.optString("searchrulebase1");
			siteDefine.searchrulebookname1 = json.optString("searchrulebookname1");
			siteDefine.searchrulebookindex1 = json.optString("searchrulebookindex1");
			siteDefine.searchrulebookauthor1 = json.optString("searchrulebookauthor1");
			siteDefine.searchrulebookupdatetime1 = json
					.optString("searchrulebookupdatetime1");
			siteDefine.searchrulebooklastchapter1 = json
					.optString("searchrulebooklastchapter1");
			siteDefine.searchrulebookcontent1 = json
					.optString("searchrulebookcontent1");
			siteDefine.searchneedscreatebook1 = json.optBoolean(
					"searchneedscreatebook1", false);
			siteDefine.searchrulebase2 = json.optString("searchrulebase2");
			siteDefine.searchrulebookname2 = json.optString("searchrulebookname2");
			siteDefine.searchrulebookindex2 = json.optString("searchrulebookindex2");
			siteDefine.searchrulebookauthor2 = json.optString("searchrulebookauthor2");
			siteDefine.searchrulebookupdatetime2 = json
					.optString("searchrulebookupdatetime2");
			siteDefine.searchrulebooklastchapter2 = json
					.optString("searchrulebooklastchapter2");
			siteDefine.searchrulebookcontent2 = json
					.optString("searchrulebookcontent2");
			siteDefine.searchrulebase3 = json.optString("searchrulebase3");
			siteDefine.searchrulebookname3 = json.optString("searchrulebookname3");
			siteDefine.searchrulebookauthor3 = json.optString("searchrulebookauthor3");
		}
	}

	/**
	 * Rebuilds siteDefines only when the cache is not valid: built-in rules first, then folder
	 * rules that beat them. It depends on assetSiteDefines being filled already.
	 */
	private static void loadSiteDefines() {
		if (siteDefines == null) {
			siteDefines = new ArrayList();
		} else if (siteCacheValid) {
			return;
		} else {
			siteDefines.clear();
		}

		File path = new File(ruleDir());
		if (!path.exists()) {
			// A missing folder is created, and this call leaves siteDefines empty. siteCacheValid
			// stays false, so the next call tries again.
			path.mkdir();
		} else {
			File[] files = AppSettings.listBookFiles(path);
			int i;
			ArrayList temp = new ArrayList();
			// 先处理下载的，确保只有新创建的会被加入
			if (files != null) {
				for (i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {

					} else {
						SiteDefine sitedef = loadSiteDefineFile(files[i].getPath());
						if (sitedef != null && sitedef.siteindex != null
								&& sitedef.isinuse) {
							sitedef.isasset = false;
							sitedef.loadPath = files[i].getPath();
							SiteDefine t = findAssetSiteDefine(sitedef.siteindex);
							// 发现新的下载的版本更新，会覆盖掉内置的同名模板
							if (t == null || t.version < sitedef.version) {
								temp.add(sitedef);
							}
						}

					}
				}
			}
			// 添加从asset读取的规则文件
			int assetlistsize = assetSiteDefines.size();
			for (i = 0; i < assetlistsize; i++) {
				SiteDefine assetSiteDefine = (SiteDefine) assetSiteDefines
						.get(i);
				siteDefines.add(assetSiteDefine);
			}

			int tsize = temp.size();
			for (i = 0; i < tsize; i++) {
				SiteDefine sitedef = (SiteDefine) temp.get(i);
				if (sitedef.isinuse) {
					boolean found = false;
					int sdsize = siteDefines.size();
					for (int k = 0; k < sdsize; k++) {
						SiteDefine sdtemp = (SiteDefine) siteDefines.get(k);
						// A kept download takes the built-in rule's slot. Two downloads with the
						// same siteindex leave the later one in file order.
						if (sdtemp.siteindex.equals(sitedef.siteindex)) {
							siteDefines.set(k, sitedef);
							found = true;
							break;
						}
					}
					if (!found) {
						siteDefines.add(sitedef);
					}
				}
			}
			temp.clear();
			// Set only after a full folder read. refreshSiteInfos and loadAssetRules clear it to
			// force another read.
			siteCacheValid = true;
		}
	}

}
