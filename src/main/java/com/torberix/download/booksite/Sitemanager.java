/*
 * Static lookups that link site names or addresses to SiteInfo entries and rule-driven parsers,
 * plus helpers that resolve relative links. findPageInterface and loadClass(SiteInfo) build a
 * BookParserImpl from the SiteDefine found in RuleManager. findSiteInfo tries an exact address or
 * alias match before a substring match. linkurl builds on getbaseurl and is the join
 * SubChapterParser uses for chapter addresses.
 */
package com.torberix.download.booksite;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import com.torberix.rule.RuleManager;
import com.torberix.toplist.ExpTop;
import com.torberix.toplist.TopDefine;
import com.torberix.toplist.TopInfo;
import com.torberix.toplist.TopInterface;

import java.util.ArrayList;


/**
 * 站点管理
 *
 */
public class Sitemanager{

	/**
	 * 查找站点对应的页面解析接口
	 */
	public static PageInterface findPageInterface(String value) {
		// Looks up by key first, then by URL; returns null when neither lookup finds a definition.
		SiteDefine help = RuleManager.findSiteDefine(value);
		if(help == null) {
			help = RuleManager.findSiteForUrl(value);
			if(help == null) {
				return null;
			}
		}
		return new BookParserImpl(help);
	}
	
	public static SiteInfo findSiteInfo(String value) {
		SiteInfo info = null;
		ArrayList sites = getConfigs();
		if(sites != null) {
			info = findSiteInfo(value, sites);
		}
		return info;
	}

	public static SiteInfo findSiteInfo(String value, ArrayList sites) {
		int size;
		String str;
		if (value == null || value.trim().length() == 0){
			return null;
		}
		SiteInfo resultinfo = getSiteInfo(value, sites);
		if (resultinfo == null){
			size = sites.size();
			int index = 0;
			for (; index < size; index++){
				SiteInfo info = (SiteInfo) sites.get(index);
				str = info.getAlias();
				if ((value.indexOf(info.getAddress()) != -1)
						|| (str != null && str.length() > 0 && value.indexOf(str) != -1)){
					return info;
				}
			}
		}
		return resultinfo;
	}

	public static ArrayList getConfigs() {
		return RuleManager.getSiteInfos();
	}
	
	private static SiteInfo getSiteInfo(String value, ArrayList sites) {
		int size = sites.size();
		int index=0;
		SiteInfo info = null;
		for(; index<size; index++) {
			info = (SiteInfo)sites.get(index);
			if(value.equals(info.getAddress())
					|| value.equals(info.getAlias())) {
				return info;
			}
		}
		return null;
	}
	
	public static String getbaseurl(String refer) {
		int index;
		if(refer.startsWith("http://")) {
			index = refer.indexOf("/", 7);
			if (index != -1) {
				refer = refer.substring(0, index);
			}
		} else if(refer.startsWith("https://")) {
			index = refer.indexOf("/", 8);
			if (index != -1) {
				refer = refer.substring(0, index);
			}
		} else {
			index = refer.indexOf("/");
			if (index != -1) {
				refer = refer.substring(0, index);
			}
		}
		return refer;
	}
	
    public static String linkurl(String refer, String url) {
    	String res;
    	if(url == null || refer == null || refer.length() == 0) return url;
    	if (url.startsWith("/")) {
    		res = getbaseurl(refer) + url;
    	} else if(url.trim().toLowerCase().startsWith("http://") || url.trim().toLowerCase().startsWith("https://")) {
    		return url;
    	} else {
    		res = refer + url;
    	}
    	return res;
    }

	public static PageInterface loadClass(SiteInfo info) {
		SiteDefine sefq = RuleManager.findSiteDefine(info.getAddress());
		if(sefq == null) {
			return null;
		}
		return new BookParserImpl(sefq);
	}
	
	/**
	 * Builds the named class through its no-argument constructor; any failure, including a class
	 * that is not a PageInterface, gives null.
	 */
	public static PageInterface loadClass(String name) {
		PageInterface obj;
		try {
			obj = (PageInterface) Class.forName(name)
					.asSubclass(PageInterface.class).newInstance();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			obj = null;
		}
		return obj;
	}
	
	/**
	 * Returns null when no TopInfo matches or when any lookup or construction throws.
	 */
	public static TopInterface loadTopGetClass(String classname, String name) {
		ExpTop ett = null;
		try {
			TopInfo sinfo = RuleManager.findTopInfo(classname, name);
			if(sinfo != null) {
				TopDefine sefq = RuleManager.findTopDefine(classname, sinfo.getRuleindex());
				ett = new ExpTop(sinfo, sefq);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return ett;
	}

}
