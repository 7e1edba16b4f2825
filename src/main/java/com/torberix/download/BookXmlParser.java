/*
 * Loads a book's book.xml from under AppSettings.aaReadPath during construction and fills a
 * BookInfo plus the caller's chapter list. A SAX handler buffers element text. A chapterinfo start
 * opens a new ChapterItem and its end appends it, while every other element end goes by name to
 * onXmlVal, which fills either the open chapter or the book. onTagVal is a second entry point that
 * fills the same fields by numeric id. After parsing, totalchapter is forced to the number of
 * chapters actually collected.
 */
package com.torberix.download;

import com.torberix.readbook.ChapterItem;
import com.torberix.util.Logger;
import com.torberix.util.PathUtil;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.util.ArrayList;

public class BookXmlParser {

	/**
	 * Reads book.xml: each chapterinfo element is one chapter, and every other element with text
	 * goes to onXmlVal. Returns -1 when the file cannot be read or parsed.
	 */
	public int parsebook(String path) {
		try {
			javax.xml.parsers.SAXParserFactory.newInstance().newSAXParser().parse(new File(path),
					new org.xml.sax.helpers.DefaultHandler() {
						private final StringBuilder text = new StringBuilder();

						@Override
						public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) {
							// Clearing at each start and end means a parent element only sees text
							// after its last child. Wrapper elements therefore pass just
							// whitespace to onXmlVal, which ignores unknown tags.
							text.setLength(0);
							if (qName.equals("chapterinfo"))
								onChapterBegin();
						}

						@Override
						public void characters(char[] ch, int start, int length) {
							text.append(ch, start, length);
						}

						@Override
						public void endElement(String uri, String localName, String qName) {
							if (qName.equals("chapterinfo"))
								onChapterEnd();
							else
								onXmlVal(qName, text.toString());
							text.setLength(0);
						}
					});
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}
	private ArrayList chapters; 
	private BookInfo book = null;
	private ChapterItem chapter = null;
	private boolean parseSucess = true;
	private String loadpath;

	private static boolean isload = false;
    static{
        isload = true;
    }
    
	public BookXmlParser(String path, ArrayList items) {
		loadpath = AppSettings.aaReadPath + File.separator + path + File.separator + "book.xml";
		Logger.logWithTag("yywview2", "BookXmlParser " + loadpath);
		// The caller's list is appended to, never cleared, and must not be null.
		chapters = items;
		book = new BookInfo();
		int ret = parsebook(loadpath);
		if (ret == -1) {
			parseSucess = false;
		} else {
			parseSucess = true;
		}
		// Example: book.xml declares 120 chapters but only 118 chapterinfo elements parse, so
		// totalchapter becomes 118.
		if(book.totalchapter != chapters.size())
			book.totalchapter = chapters.size();
	}

	
	private boolean findtag(String tag1, String tag2)
	{
		// Exact, case-sensitive match; the length test only skips equals for obvious mismatches.
		if(tag1.length() != tag2.length())
			return false;
		return tag1.equals(tag2);
	}
	
	public BookInfo getBookInfo()
	{
		return book;
	}

	public boolean isSuccess()
	{
		return parseSucess;
	}
	
	public void onChapterBegin() {
		chapter = new ChapterItem();
	}

	public void onChapterEnd() {
		chapters.add(chapter);
		chapter = null;
	}
	// Called from the native parser with a numeric tag id.
	public void onTagVal(int t, String val)
	{
		// Ids 1 to 3 fill the open chapter and are dropped when none is open, and 4 to 13 fill the
		// book. Ids 10 to 13 throw on a value that is not an integer.
		if (1 == t) {
			if(chapter != null)
    			chapter.addPage(val);
		} else if (2 == t) {
			if(null != val) {
    			if(chapter != null)
    				chapter.dir = val;
			} else {
    			if(chapter != null)
    				chapter.dir = "";
			}
		} else if (3 == t) {
			if(chapter != null)
    			chapter.name = val;
		} else if (4 == t) {
			book.bookName = val;
		} else if(5 == t) {
			book.version = val;
		} else if(6 == t) {
			if(null != val) {
				book.bookPath = val;
			} else {
				book.bookPath = "";
			}
		} else if(7 == t) {
			book.author = val;
		} else if(8 == t) {
			book.lastdate = val;
		} else if(9 == t) {
			book.lastupdate = val;
		} else if(10 == t) {
			book.currentchapter = Integer.parseInt(val);
		} else if(11 == t) {
			book.totalchapter = Integer.parseInt(val);
		}else if(12 == t) {
			book.pi = Integer.parseInt(val);
		}else if(13 == t) {
			book.pn = Integer.parseInt(val);
		}
	}
	// Called from the native parser with a tag name.
	public void onXmlVal(String tag, String value)
	{
		if(tag == null)
			return ;
		// Values are trimmed first; chapterurl and bookpath are also passed through
		// PathUtil.decodePath.
		if (findtag("chapterpath", tag)) {
			if(value != null)
				value = value.trim();
			if(chapter != null)
    			chapter.addPage(value);
		} else if (findtag("chapterurl", tag)) {
			if(null != value) {
				value = value.trim();
    			if(chapter != null)
    				chapter.dir = PathUtil.decodePath(value);
			} else {
    			if(chapter != null)
    				chapter.dir = "";
			}
		} else if (findtag("chaptername", tag)) {
			if(value != null)
				value = value.trim();
			if(chapter != null)
    			chapter.name = value;
		} else if (findtag("bookname", tag)) {
			if(value != null)
				value = value.trim();
			book.bookName = value;
		} else if(findtag("version", tag)) {
			if(value != null)
				value = value.trim();
			book.version = value;
		} else if(findtag("bookpath", tag)) {
			if(null != value) {
				value = value.trim();	
				book.bookPath = PathUtil.decodePath(value);
			} else {
				book.bookPath = "";
			}
		} else if(findtag("author", tag)) {
			if(value != null)
				value = value.trim();
			book.author = value;
		} else if(findtag("lastdate", tag)) {
			if(value != null)
				value = value.trim();
			book.lastdate = value;
		} else if(findtag("lastupdate", tag)) {
			if(value != null)
				value = value.trim();
			book.lastupdate = value;
		} else if(findtag("currentchapter", tag)) {
			if(value != null)
				value = value.trim();
			// parseInt throws on a null or non-numeric value, which aborts parsebook.
			book.currentchapter = Integer.parseInt(value);
		} else if(findtag("totalchapter", tag)) {
			if(value != null)
				value = value.trim();
			book.totalchapter = Integer.parseInt(value);
		} else if(findtag("pi", tag)) {
			if(value != null)
				value = value.trim();
			book.pi = Integer.parseInt(value);
		} else if(findtag("pn", tag)) {
			if(value != null)
				value = value.trim();
			book.pn = Integer.parseInt(value);
		}
	}
}
