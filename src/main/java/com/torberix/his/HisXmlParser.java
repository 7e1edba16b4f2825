/*
 * Reads the reading history as plain text and keeps only books still found on disk. For each book
 * block, parsehis calls onChapterBegin to start a fresh entry, onXmlVal once per child element,
 * and onChapterEnd to check the folder and add the entry. Because his is replaced at each begin,
 * the calls must come in that order. onTagVal sets the same fields from numbered ids.
 */
package com.torberix.his;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import com.torberix.download.BookTool;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the given list with BookHis entries read from bookhis.xml under aaReadPath by parsehis
 * during construction. The on* methods write into the current entry, his.
 */
public class HisXmlParser {
	private ArrayList hislists;
	private BookHis his = null;

	/**
	 * Built once from AppSettings.aaReadPath when the object is created, so a later change to that
	 * path does not affect this instance.
	 */
	private String bname = AppSettings.aaReadPath + File.separator
			+ "bookhis.xml";

	public HisXmlParser(ArrayList results) {
		hislists = results;
		his = new BookHis(1);
		parsehis(bname, StaticHIsFunc.envHandle);
	}

	/**
	 * An exact, case-sensitive match. exptag must not be null, and onXmlVal checks for that before
	 * calling.
	 */
	private boolean findtag(String exptag, String tagname) {

		return exptag.compareTo(tagname) == 0;
	}

	private boolean isExists(String title) {
		File file = new File(AppSettings.aaReadPath, title);
		return file.exists();
	}

	public void onChapterBegin() {
		his = new BookHis(1);
	}

	/**
	 * Keeps the entry only if dostate on its book folder returns zero or more. An entry not yet
	 * marked 3 becomes 3 when dostate on the CHM book file inside that folder is also
	 * non-negative.
	 */
	public void onChapterEnd() {
		int states = BookTool
				.dostate(AppSettings.aaReadPath + File.separator + his.title);
		if (states >= 0) {
			if (his.funId != 3) {
				states = BookTool.dostate(AppSettings.aaReadPath
						+ File.separator + his.title + File.separator
						+ AppSettings.chmBookFileName);
				if (states >= 0) {
					his.funId = 3;
				}
			}

			hislists.add(his);
		}
	}

	/**
	 * Ids 1 to 8 map to title, chapter, index, path, line, pos, date and funid in that order; any
	 * other id is ignored. A non-numeric value gives -1 for both pos and funId.
	 */
	public void onTagVal(int tagid, String tagval) {
		switch (tagid) {
		case 1:
			his.title = tagval;
			break;
		case 2:
			his.chapter = tagval;
			break;
		case 3:
			his.index = tagval;
			break;
		case 4:
			his.path = tagval;
			break;
		case 5:
			his.line = tagval;
			break;
		case 6:
			try {
				his.pos = Integer.parseInt(tagval);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
				his.pos = -1;
			}
			break;
		case 7:
			his.date = tagval;
			break;
		case 8:
			try {
				his.funId = Integer.parseInt(tagval);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
				his.funId = -1;
			}
			break;
		}

	}

	public void onXmlVal(String exptag, String tagval) {
		if (exptag != null) {

			if (findtag("title", exptag)) {
				if (tagval != null) {
					tagval = tagval.trim();
				}
				his.title = tagval;
			} else if (findtag("chapter", exptag)) {

				if (tagval != null) {
					tagval = tagval.trim();
				}
				his.chapter = tagval;

			} else if (findtag("index", exptag)) {
				if (tagval != null) {
					tagval = tagval.trim();
				}

				his.index = tagval;

			} else if (findtag("path", exptag)) {
				if (tagval != null) {
					tagval = tagval.trim();
				}
				his.path = tagval;
			} else if (findtag("line", exptag)) {

				if (tagval != null) {
					tagval = tagval.trim();
				}
				his.line = tagval;

			} else if (findtag("pos", exptag)) {

				if (tagval != null) {
					tagval = tagval.trim();
				}
				try {
					his.pos = Integer.parseInt(tagval);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
					his.pos = -1;
				}
			} else if (findtag("date", exptag)) {
				if (tagval != null) {
					tagval = tagval.trim();
				}
				his.date = tagval;

			} else if (findtag("funid", exptag)) {
				if (tagval != null) {
					tagval = tagval.trim();
				}
				// A bad funid falls back to 0 here, while onTagVal uses -1. A bad pos gives -1 in
				// both.
				int id = 0;
				try {
					id = Integer.parseInt(tagval);
					his.funId = id;
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
					his.funId = 0;
				}
			}
		}
	}

	/**
	 * Scans the file for book elements and hands each child element's text to onXmlVal between
	 * onChapterBegin and onChapterEnd. The writer stores the text unescaped, so the elements are
	 * matched as plain text rather than parsed as XML. A missing file gives no entries.
	 */
	public void parsehis(String bname, long handle) {
		File file = new File(bname);
		if (!file.exists()) {
			return;
		}
		try {
			// The whole file goes into one array sized from its length. The loop repeats because
			// one read may return fewer bytes, and it stops early at end of file.
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			try {
				int off = 0;
				int n;
				while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
					off += n;
				}
			} finally {
				in.close();
			}
			String text = new String(data, "UTF-8");
			Matcher book = BOOK.matcher(text);
			while (book.find()) {
				onChapterBegin();
				// The backreference in TAG makes each closing tag match its opening name, and the
				// lazy group reads only flat children. For <book><title> A
				// </title><pos>x</pos></book>, title is stored as "A" and pos as -1.
				Matcher tag = TAG.matcher(book.group(1));
				while (tag.find()) {
					onXmlVal(tag.group(1), tag.group(2));
				}
				onChapterEnd();
			}
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * DOTALL lets a book block and its values span several lines.
	 */
	private static final Pattern BOOK = Pattern.compile("<book>(.*?)</book>", Pattern.DOTALL);
	private static final Pattern TAG = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL);
}
