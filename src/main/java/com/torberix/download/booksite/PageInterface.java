/*
 * Declares what a site parser offers: searching, building a book from an address, reading chapter
 * lists and chapter HTML, pulling text or images out of that HTML, downloading with a callback,
 * and stopping. The HtmlContent returned by getChapterHtml is the type getChapterContent takes, so
 * chapter text comes from fetching first and parsing second. Sitemanager returns these parsers as
 * BookParserImpl instances built from a SiteDefine.
 */
package com.torberix.download.booksite;

import android.os.Handler;

import com.torberix.download.BookInfo;
import com.torberix.download.ChapterContent;
import com.torberix.lbook.ChapterWriter;
import com.torberix.readbook.ListItem;

import java.util.ArrayList;

public interface PageInterface {
	/**
	 * 访问一次测试是否可以运行
	 */
	public String getTestHtml(String url, String cookie);
	/**
	 * 搜索书籍
	 */
	public void searchBook(int pagecount, String key, ArrayList reslist);
	/**
	 * 直接通过地址生成书籍
	 */
	public ListItem createBook(String url);
	/**
	 * 获取章节列表
	 */
	public void getChapterList(BookInfo clscInfo, String bookauthor, ArrayList chapterlist, HandleCallback callback);
	/**
	 * 获取章节内容html
	 */
	public HtmlContent getChapterHtml(String furl, String refer, HandleCallback callback);
	/**
	 * 解析子章节
	 */
	public boolean getSubChapterList(ArrayList chapterlist, String html, String instyle);
	/**
	 * 获取章节内容
	 */
	public ChapterContent getChapterContent(String furl, HtmlContent rethtml, String instyle);
	/**
	 * 图片是否作为章节
	 */
	public boolean imgischapter();
	/**
	 * 直接从图片地址获取图片信息
	 */
	public ChapterWriter getChapterImgContent(String content, String instyle);
	
	/**
	 * 下载书籍
	 */
	public boolean downloadWithCallback(HandleCallback callback, String path,
			String bookid, String bookauthor, Handler hinfo, int maxgetthread);
	/**
	 * 获取封面地址
	 */
	public String getCoverUrl(String html);
	/**
	 * 停止接口
	 */
	public void abort();

	/**
	 * 设置封面检测
	 */
	public void setcheckcover(boolean checkcover);
	
	/**
	 * 获取最大下载多线程数
	 */
	public int getmaxthread();
	
	/**
	 * Gives callers the SiteDefine rule set this parser works from.
	 */
	public SiteDefine getSiteDefine();
}
