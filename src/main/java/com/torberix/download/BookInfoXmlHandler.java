/*
 * Builds a BookInfo and its chapter list from a SAX parse. startElement creates the BookInfo on
 * bookinfo and a new ChapterItem on chapterinfo, and clears the collected text. characters
 * accumulates the text. endElement trims that text and writes it into the field named by the
 * closing tag; on chapterinfo it appends the finished chapter to the list given to the
 * constructor. The caller reads the result with getBookInfo after parsing.
 */
package com.torberix.download;

import com.torberix.readbook.ChapterItem;
import com.torberix.util.Logger;
import com.torberix.util.PathUtil;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class BookInfoXmlHandler extends DefaultHandler {
	/**
	 * Filled in document order. When it is null, chapters are still parsed but not kept.
	 */
	private final ArrayList chapters;
	
	public BookInfoXmlHandler(ArrayList chapterList) {
		chapters = chapterList;
	}
	
	/**
	 * compareTo is called on the literal first argument, so a null localName as the second
	 * argument throws.
	 */
	private boolean tagEquals(String tag1, String tag2) {
		return tag1.compareTo(tag2) == 0;
	}

	private BookInfo bookInfo = null;
	private ChapterItem currentChapter = null;
	/**
	 * currentText holds only the text seen since the latest start tag; currentTag is the name of
	 * the last element closed.
	 */
	private String currentTag = null, currentText = null;

	public BookInfo getBookInfo() {
		return bookInfo;
	}
	
	@Override
	public void characters(char[] charArray, int start, int length) {
		if (currentText == null) {
			currentText = new String(charArray, start, length);
		} else {
			currentText += new String(charArray, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) {
		Logger.logWithTag("yywview", "currentEndTag  " + localName);
		// The chapter is appended before the field checks, and a chapterinfo end tag matches none
		// of them.
		if (tagEquals("chapterinfo", localName)) {
			if (chapters != null) {
				chapters.add(currentChapter);
			}
			currentChapter = null;
		}
		currentTag = localName;
		// Book fields need a bookinfo element to have started, and chapter fields need an open
		// chapterinfo, because their values are written into bookInfo or currentChapter.
		if (currentTag != null) {
			if (tagEquals("bookname", currentTag)) {
				if (currentText != null) {
					currentText = currentText.trim();
				}
				bookInfo.bookName = currentText;
			}
			if (tagEquals("version", currentTag)) {
				if (currentText != null) {
					currentText = currentText.trim();
				}
				bookInfo.version = currentText;
			}
			if (tagEquals("bookpath", currentTag)) {
				if (currentText != null) {
					currentText = currentText.trim();
				}
				// bookpath and chapterurl are passed through PathUtil.decodePath before they are
				// stored.
				bookInfo.bookPath = PathUtil.decodePath(currentText);
			}
			if (tagEquals("author", currentTag)) {
				if (currentText != null) {
					currentText = currentText.trim();
				}
				bookInfo.author = currentText;
			}
			if (tagEquals("lastdate", currentTag)) {
				if (currentText != null) {
					currentText = currentText.trim();
				}
				bookInfo.lastdate = currentText;
			}
			if (tagEquals("lastupdate", currentTag)) {
				if (currentText != null) {
					currentText = currentText.trim();
				}
				bookInfo.lastupdate = currentText;
			}
			if (tagEquals("currentchapter", currentTag)) {
				if (currentText != null) {
					currentText = currentText.trim();
				}
				// Numeric tags use Integer.parseInt after trimming, so " 12 " gives 12, while
				// missing, empty or non-numeric text throws NumberFormatException out of the
				// parse.
				bookInfo.currentchapter = Integer.parseInt(currentText);
			}
			if (tagEquals("totalchapter", currentTag)) {
				if (currentText != null) {
					currentText = currentText.trim();
				}
				bookInfo.totalchapter = Integer.parseInt(currentText);
			}
			if (tagEquals("pi", currentTag)) {
				if (currentText != null) {
					currentText = currentText.trim();
				}
				bookInfo.pi = Integer.parseInt(currentText);
			}

			if (tagEquals("pn", currentTag)) {
				if (currentText != null) {
					currentText = currentText.trim();
				}
				bookInfo.pn = Integer.parseInt(currentText);
			}

			if (tagEquals("chaptername", currentTag)) {
				if (currentText != null) {
					currentText = currentText.trim();
				}
				currentChapter.name = currentText;
			}

			if (tagEquals("chapterpath", currentTag)) {
				if (currentText != null) {
					currentText = currentText.trim();
				}
				// Each chapterpath adds one page, so a chapter can hold several paths, while
				// chaptername and chapterurl overwrite earlier values.
				currentChapter.addPage(currentText);
			}

			if (tagEquals("chapterurl", currentTag)) {
				if (currentText != null) {
					currentText = currentText.trim();
				}
				currentChapter.dir = PathUtil.decodePath(currentText);
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) {
		if (tagEquals("bookinfo", localName)) {
			bookInfo = new BookInfo();
		} else if (tagEquals("chapterinfo", localName)) {
			currentChapter = new ChapterItem();
		}
		// Clearing the text here keeps a parent's text from running into its first child's value.
		currentText = null;
	}

}
