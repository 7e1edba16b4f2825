/*
 * Builds history entries from SAX callbacks. startElement opens a BookHis at each book element and
 * clears the text buffer, and characters collects text. endElement copies that text into the field
 * named by the closing tag, and at the end of a book element it adds the entry to the list or
 * drops it.
 */
package com.torberix.his;

import com.torberix.download.BookFileUtil;

import java.io.File;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns each book element into a BookHis. Elements are matched by qName, which
 * the parser fills whether or not it is namespace aware. It keeps the entry only if its files
 * still exist: the book folder in mode 1, the path file in any other mode.
 */
public class HisParser extends DefaultHandler {
	/**
	 * May be null, in which case entries are still built but none are kept.
	 */
	private ArrayList results;
	private BookHis currentBook = null;
	private String currentTag = null;
	private String text = null;
	/**
	 * Passed to each BookHis and also selects which existence check decides whether an entry is
	 * kept.
	 */
	private int mode = 1;

	public HisParser(ArrayList results, int mode) {
		this.results = results;
		this.mode = mode;
	}

	private boolean matches(String exptag, String tagname) {
		return exptag.compareTo(tagname) == 0;
	}

	/**
	 * SAX can split one element's text over several calls, so the pieces are appended until the
	 * next startElement clears the buffer.
	 */
	public void characters(char[] ch, int start, int length) {
		if (text == null) {
			text = new String(ch, start, length);
		} else {
			text += new String(ch, start, length);
		}
	}

	public void endElement(String nsUri, String localName, String qName) {
		// The book check runs before the field checks, and none of those match book, so the
		// cleared currentBook is not touched afterwards.
		if (matches("book", qName)) {
			if (results != null) {
				if (mode == 1) {
					// In mode 1 an entry is kept only if its title has a book folder, and the
					// unread count is read from that folder before the entry is added.
					if (BookFileUtil.hasBookDir(currentBook.title)) {
						currentBook.unreadCount = BookFileUtil
								.readUnreadCount(currentBook.title);
						results.add(currentBook);
					}
				} else {
					File file = new File(currentBook.path);
					if (file.exists()) {
						results.add(currentBook);
					}
				}
			}
			currentBook = null;
		}

		currentTag = qName;
		if (currentTag != null) {
			if (matches("title", currentTag)) {
				// Title, chapter and path are URL-decoded, while the other fields are only
				// trimmed.
				if (text != null)
					text = BookFileUtil.urlDecode(text);
				currentBook.title = text;
			} else if (matches("chapter", currentTag)) {
				if (text != null)
					text = BookFileUtil.urlDecode(text);
				currentBook.chapter = text;
			} else if (matches("index", currentTag)) {
				if (text != null)
					text = text.trim();
				currentBook.index = text;
			} else if (matches("path", currentTag)) {
				if (text != null)
					text = BookFileUtil.urlDecode(text);
				currentBook.path = text;
			} else if (matches("line", currentTag)) {
				if (text != null)
					text = text.trim();
				currentBook.line = text;
			} else if (matches("pos", currentTag)) {
				if (text != null)
					text = text.trim();
				// Missing or non-numeric text gives -1: " 12 " becomes 12, and "abc" becomes -1. A
				// bad funid gives 0 instead.
				try {
					currentBook.pos = Integer.parseInt(text);
				} catch (Exception e) {
					currentBook.pos = -1;
				}
			} else if (matches("date", currentTag)) {
				if (text != null)
					text = text.trim();
				currentBook.date = text;
			} else if (matches("funid", currentTag)) {
				if (text != null)
					text = text.trim();
				try {
					currentBook.funId = Integer.parseInt(text);
				} catch (Exception e) {
					currentBook.funId = 0;
				}

			}
		}
	}

	public void startElement(String nsUri, String localName, String qName,
			Attributes attrs) {
		if (matches("book", qName)) {
			currentBook = new BookHis(mode);
		}
		text = null;
	}
}
