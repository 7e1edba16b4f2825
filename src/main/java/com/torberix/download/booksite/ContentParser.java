/*
 * Extracts one chapter's text and image links from a fetched page into a ChapterContent, and
 * writes the found text to the book file too. parsechaptercontent runs the text and image rules
 * once. If no image was found and BookTool.dostate reports nothing for the file, it retries with
 * the alternate book rules. Finally it applies an optional easyrule through
 * ChapterContent.translate, to the text in memory or, when none is there, to the text read from
 * the file.
 */
package com.torberix.download.booksite;

import com.torberix.download.BookFileUtil;
import com.torberix.download.BookTool;
import com.torberix.download.ChapterContent;

public class ContentParser {
	private ChapterContent chapter = null;
	private String baseurl;

	/**
	 * Text found by the text rules goes to the chapter and to the file at bookpath; the image rules
	 * give the image URLs.
	 */
	private void nativeparsechaptercontent(Object lock, String data, String bookpath, String txtbase, String txtrule, String imgbase, String imgrule) {
		StringBuilder text = new StringBuilder();
		for (String[] row : HtmlRule.rows(data, txtbase, txtrule)) {
			if (row[0] != null && row[0].trim().length() > 0) {
				addchaptertxt(row[0]);
				text.append(row[0]).append('\n');
			}
		}
		if (text.length() > 0 && bookpath != null)
			BookFileUtil.writeNativeFile(text.toString(), bookpath);
		for (String[] row : HtmlRule.rows(data, imgbase, imgrule)) {
			addchapterurl(row[0]);
		}
	}

	public ContentParser() {
		chapter = new ChapterContent();
	}

	/**
	 * Each text line marks the chapter as text, so whichever of text or image was added last
	 * decides the page type.
	 */
	public void addchaptertxt(String txt) {
		if (txt != null) {
			chapter.setImgPage(false);
			chapter.addTxtContent(txt + "\n");
		}
	}

	/**
	 * Blank links are ignored; others mark the page as an image page and are resolved against the
	 * page URL.
	 */
	public void addchapterurl(String url) {
		if (url != null && url.trim().length() != 0) {
			chapter.setImgPage(true);
			url = Sitemanager.linkurl(baseurl, url);
			chapter.setImgList(url);
		}
	}

	public ChapterContent getChapter() {
		return chapter;
	}

	public void parsechaptercontent(Object lock, String data, String baseurl, String bookpath, String txtrule1, String txtrule2, String titlerule, String nextrul,String easyrule, String bookrule1, String bookrule2) {
		this.baseurl = baseurl;
		if (data != null) {
			BookTool.checkFile(bookpath);
			// titlerule and nextrul are passed as the image rule base and image rule.
			nativeparsechaptercontent(lock, data, bookpath, txtrule1, txtrule2, titlerule, nextrul);
			// The alternate rules run only for a non-image page with both rule parts non-empty.
			if (!chapter.isImgPage() && bookrule1 != null && bookrule1.length() > 0 && bookrule2 != null && bookrule2.length() > 0) {
				if (BookTool.dostate(bookpath) <= 0)
					nativeparsechaptercontent(lock, data, bookpath, bookrule1, bookrule2, titlerule, nextrul);
			}
			if (easyrule==null || easyrule.length()==0)
				return;
			String txt=chapter.getContent();
			// When nothing is held in memory, the text is taken back from the book file.
			if (txt==null)txt=BookFileUtil.readFileText(bookpath);
			// A rule of one character is skipped; it needs at least two.
			if (txt!=null && easyrule!=null && easyrule.length()>1)
			{
				String easyret = ChapterContent.translate(easyrule, txt);
				if (easyret != null && easyret.length() > 0) {
					// The translated text goes back where the source text came from: memory if
					// present, otherwise the book file.
					if (chapter.getContent()!=null)
						chapter.setContent(easyret);
					else
						BookFileUtil.writeNativeFile(easyret, bookpath);
				}
			}
		}
	}
}
