/*
 * Holds one site's rule configuration as public fields: search request settings, four search rule
 * sets (base, 1, 2, 3), catalog list rules, chapter text, image, vip and sub-list rules, and
 * behaviour flags. Callers fill it through the fields and the add methods. SearchItemParser,
 * SearchItemCallback and Sitemanager read it. clone uses Object.clone, so a copy shares its lists
 * and int arrays with the original, and changing searchparams, replacelists, extendListRule,
 * arrayx or m_arrayx on one changes the other.
 */
package com.torberix.download.booksite;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;


public class SiteDefine implements Cloneable{

	/**
	 * 站点名称
	 */
	public String sitename;
	/**
	 * 站点别名 
	 */
	public String sitealias;
	/**
	 * 站点标识
	 */
	public String siteindex;
	/**
	 * 站点配置文件来源
	 */
	public String loadPath;

	public boolean isasset = true;
	/**
	 * 版本
	 */
	public int version;
	/**
	 * 搜索key
	 */
	public String searchkey;
	/**
	 * 搜索地址 
	 */
	public String searchurl;
	/**
	 * 搜索编码
	 */
	public String searchencoder;
	/**
	 * 章节编码
	 */
	public String chapterencoder;
	/**
	 * 分卷编码
	 */
	public String bookencoder;
	/**
	 * javascript转换
	 */
	public boolean isneedjavascript;
	/**
	 * gzip
	 */
	public boolean usegzip;
	/**
	 * 获取封面地址的规则
	 */
	public String coverurlrule;
	/**
	 * 封面所在的html再次过滤
	 */
	public String coverhtmlrule;
	/**
	 * 封面链接规则
	 */
	public String coverrule;
	/**
	 * 列表规则
	 */
	public String listrulebase;
	public String listrulename;
	public String listruleurl;

	public String listrulebasenext;
	public String listrulenamenext;
	public String listruleurlnext;
	
	public int[] arrayx;
	public int listsortx;
	public int listsorty;

	public String listcontenturl;
	public String listcontentformat;
	public boolean listcontentisjson;
	public int extendListSize;
	public ArrayList extendListRule;

	public String typejson;
	
	/**
	 * 打开扭转路径
	 */
	public String openurl;
	/**
	 * 在列表之前访问一次
	 */
	public boolean visitbeforelist;
	/**
	 * 是否搜索使用get
	 */
	public boolean searchwithget;
	/**
	 * Each addsearchbookname or addsearchauthor call replaces the pair, while searchparams keeps
	 * every pair added to it.
	 */
	public NameValuePair searchbookname;
	public NameValuePair searchauthor;
	/**
	 * Both lists hold BasicNameValuePair entries; pairs with a null key or param are never added.
	 */
	public ArrayList searchparams;
	public ArrayList replacelists;
	/**
	 * 转义HTML字符
	 */
	public boolean escape;
	/**
	 * 使用encodeURIComponent编码
	 */
	public boolean encodeURIComponent;
	/**
	 * 使用URLEncoder编码
	 */
	public boolean urlencoder;
	/**
	 * 第一次搜索访问地址
	 */
	public String searchurlref;
	/**
	 * 第一次搜索关键词
	 */
	public String searchurlkey;
	/**
	 * 搜索结果解析规则
	 */
	public String searchrulebase;
	/**
	 * Companion rules for searchrulebase, read relative to each node it selects; parseSearchList
	 * uses this set only when rule set 1 kept no item.
	 */
	public String searchrulebookname;
	public String searchrulebookindex;
	public String searchrulebookauthor;
	public String searchrulebookupdatetime;
	public String searchrulebooklastchapter;
	public String searchrulebookcontent;

	/**
	 * Rule set 1, tried first by parseSearchList and parseBookItem. When searchrulebookindex1 is
	 * the literal string('') and a title contains the key, SearchItemCallback uses the search page
	 * address as the index.
	 */
	public String searchrulebase1;
	public String searchrulebookname1;
	public String searchrulebookindex1;
	public String searchrulebookauthor1;
	public String searchrulebookupdatetime1;
	public String searchrulebooklastchapter1;
	public String searchrulebookcontent1;

	/**
	 * Rule set 2, which only parseBookItem uses, and only after rule set 1 yields no item.
	 */
	public String searchrulebase2;
	public String searchrulebookname2;
	public String searchrulebookindex2;
	public String searchrulebookauthor2;
	public String searchrulebookupdatetime2;
	public String searchrulebooklastchapter2;
	public String searchrulebookcontent2;

	/**
	 * Rule set 3 has only base, name and author rules; parseBookList passes null for the others.
	 */
	public String searchrulebase3;
	public String searchrulebookname3;
	public String searchrulebookauthor3;
	/**
	 * 小说目录的一级规则
	 */
	public String m_listrulebase;
	public String m_listrulename;
	public String m_listruleurl;
	public int[] m_arrayx;
	/**
	 * 备选解析方案
	 */
	public int m_listsortx;
	public int m_listsorty;
	/**
	 * 最大下载线程数
	 */
	public int maxdownloadthread = 1;
	/**
	 * 小说内容分卷
	 */
	public String txtrulebase;
	public String txtsprule;
	public String txtrule;
	public String txturlrule;
	public String txtrulebasenext;
	public String txtrulenext;
	/**
	 * 图片内容的解析规则
	 */
	public String imgcontentrulebase;
	public String imgcontentattrname;
	public String imgcontentnodename;
	public String imgcontentrule;

	/**
	 * vip地址的解析规则
	 */
	public String viprulebase;
	public String viprule;
	/**
	 * 小说目录的二级规则
	 */
	public String sublistrulebase;
	public String sublistruleurl;
	
	public String gifruleurl;
	public String gifrulebase;
	
	/**
	 * 分卷图片的章节识别
	 */
	public boolean imgischapter = true;
	/**
	 * 搜索到书籍后，需要发起redirect请求到另一个地址才能找到目录
	 */
	public boolean searchrulebookindexneedredirect;
	/**
	 * 第一个子章节地址不存在
	 */
	public boolean firstsuburlnotexit;
	/**
	 * 是否支持http头重新定义
	 */
	public boolean issupporthttphead;
	/**
	 * 是否倒序
	 */
	public boolean listReverse;
	/**
	 * 是否激活
	 */
	public boolean isinuse;
	/**
	 * 搜索结果是否需要重新创建book地址
	 */
	public boolean searchneedscreatebook;
	/**
	 * 规则1的搜索结果是否需要重新创建book地址
	 */
	public boolean searchneedscreatebook1;
	
	/**
	 * The three lists are created up front so the add methods never append to a null list; strings
	 * and arrays start null.
	 */
	public SiteDefine() {
		searchparams = new ArrayList();
		replacelists = new ArrayList();
		extendListRule = new ArrayList();
	}

	public void addsearchauthor(String key, String param) {
		searchauthor = new BasicNameValuePair(key, param);
	}

	public void addsearchbookname(String key, String param) {
		searchbookname = new BasicNameValuePair(key, param);
	}

	public void addsearchparams(String key, String param) {
		if(key != null && param != null)
			searchparams.add(new BasicNameValuePair(key, param));
	}
	
	public void addreplacelists(String key, String param) {
		if(key != null && param != null)
			replacelists.add(new BasicNameValuePair(key, param));
	}
	
	/**
	 * Unlike the other add methods, this one does no null check, so a null rule is stored.
	 */
	public void addExtendListRule(String param) {
		extendListRule.add(param);
	}
	

	@Override
	public Object clone() {
		Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
        	ThrowableExtension.printStackTrace(e);
        }
        return o;

	}
}
