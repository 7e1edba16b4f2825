package com.torberix.readbook;

import com.torberix.download.BookFileUtil;
import com.torberix.download.BookTool;
import com.torberix.vipimage.AppSettings;

import java.io.File;

/**
 * A chapter as an ordered list of page file names plus a current index. setIndex does not clamp
 * the index; readers such as currentPage return null when it is out of range.
 */
public class ChapterItem {
	public String name;
	public String dir;
	public String cover = "";
	public String source = "";
	public String extra = "";
	public int index = 0; // current page index

	public boolean loaded = false;
	/**
	 * Marks the chapter for the next task on a chosen set of chapters.
	 */
	public boolean checked = false;

	public String[] pages;

	/**
	 * @return the page at pageIndex, null if out of range
	 */
	public String getPage(int pageIndex) {
		if (pages == null || pageIndex < 0 || pageIndex >= pages.length) {
			return null;
		}
		return pages[pageIndex];
	}

	/**
	 * clear all pages and reset the index
	 */
	public void clear() {
		pages = null;
		index = 0;
	}

	/**
	 * Fields map across names: cover comes from author, extra from source, and source from
	 * summary. Null values become "".
	 */
	public void copyFrom(ListItem ri) {
		this.name = BookFileUtil.nullToEmpty(ri.title);
		this.dir = BookFileUtil.nullToEmpty(ri.siteId);
		this.cover = BookFileUtil.nullToEmpty(ri.author);
		this.extra = BookFileUtil.nullToEmpty(ri.source);
		this.source = BookFileUtil.nullToEmpty(ri.summary);
	}

	/**
	 * Delete the cached files of all pages
	 */
	public void deleteCachedFiles(String bookDir) {
		// Relative page files are resolved under <aaReadPath>/<bookDir>/, names starting with "/"
		// are used as given, and missing files are skipped.
		// The index resets even when there are no pages.
		StringBuilder buf = new StringBuilder();
		String fileDir = buf.append(AppSettings.aaReadPath)
				.append(File.separator).append(bookDir).append(File.separator)
				.toString();
		if (pages != null) {
			for (String page : pages) {
				File f = page.startsWith("/") ? new File(page) : new File(fileDir, page);
				if (f.exists()) {
					f.delete();
				}
			}
			pages = null;
		}
		index = 0;
		buf.setLength(0);
	}

	public String currentPage() {
		if (pages == null || index < 0 || index >= pages.length) {
			return null;
		}
		return pages[index];
	}

	/**
	 * Grows the array by one on each call, copying all earlier entries. The order of calls is the
	 * page order.
	 */
	public void addPage(String page) {
		if (pages == null) {
			pages = new String[1];
			pages[0] = page;
		} else {
			int len = pages.length;
			String[] pages2 = new String[len + 1];
			System.arraycopy(pages, 0, pages2, 0, len);
			this.pages = pages2;
			pages2[len] = page;
		}
	}

	public String nextPage() {
		String page = null;
		if (pages != null) {
			// Only peeks at the next page; the index does not move.
			int nextIndex = index + 1;
			if (nextIndex >= 0 && nextIndex < pages.length) {
				page = pages[nextIndex];
			}
		}
		return page;
	}

	public String prevPage() {
		String page = null;
		if (pages != null) {
			int prevIndex = index - 1;
			if (prevIndex >= 0 && prevIndex < pages.length) {
				page = pages[prevIndex];
			}
		}
		return page;
	}

	public boolean isCached(String bookDir) {
		if (pages == null || pages.length == 0) {
			return false;
		}

		// Relative page names are resolved against the book directory; names starting with "/" are
		// used as given. An empty list, an empty name, or a dostate result of 0 or less makes the
		// chapter count as not cached.
		String prefix = AppSettings.aaReadPath + File.separator + bookDir
				+ File.separator;

		for (String pathInfo : pages) {
			if (pathInfo == null || pathInfo.length() == 0) {
				return false;
			}
			if (!pathInfo.startsWith("/")) {
				pathInfo = prefix + pathInfo;
			}

			if (BookTool.dostate(pathInfo) <= 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 
	 * @return true if move success, false means reached the start
	 */
	public boolean moveToPrevious() {
		boolean moved = false;
		if (index > 0) {
			index--;
			moved = true;
		}
		return moved;
	}

	/**
	 * @return true if success, false means already reached the last page
	 */
	public boolean moveToNext() {
		boolean moved = false;

		if (pages != null && index + 1 < pages.length) {
			index++;
			moved = true;
		}
		return moved;
	}

	public int pageCount() {
		return pages == null ? 0 : pages.length;
	}

	public int getIndex() {
		return index;
	}

	public void moveToLast() {
		if (pages ==null) {
			index = 0;
		}else {
			// An empty array gives an index of -1, so currentPage returns null.
			index = pages.length -1;
		}
	}
	
	public void moveToFirst() {
		index = 0;
	}
	
	public void setIndex(int i) {
		// There is no range check; out-of-range values make page reads return null.
		index = i;
	}
}
