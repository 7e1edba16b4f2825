/*
 * Builds the chapter list of a book from a fetched page and puts it into the caller's result list
 * in reading order. parseChapterList chooses the main-page or mirror-page rules of a SiteDefine
 * and picks one of three modes. It then runs the rules through HtmlRule: each matched row becomes
 * three addchapterlist calls (title, URL, "chapterend") that assemble one ListItem. In mode 0
 * items go straight into the result. In mode 1 they are regrouped by a column-by-row grid, and in
 * mode 2 by a 1-based permutation. The mode, grid and lists live in fields shared by every method,
 * so one instance serves one parse at a time.
 */
package com.torberix.download.booksite;

import com.torberix.his.StaticHIsFunc;
import com.torberix.readbook.ListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.concurrent.locks.Lock;

public class ChapterParser {
	/**
	 * Collects finished items; in mode 0 this is the caller's result list itself, otherwise a
	 * private buffer that parseMulte or parseSort empties.
	 */
	private ArrayList chapterlist;
	private String baseurl;
	/**
	 * 0 keeps page order, 1 reorders by the col x row grid, 2 reorders by sortlist.
	 */
	private int ismulte = 0;
	private int col = 0;
	private int row = 0;
	private int mbase = 0;
	private int[] sortlist = null;
	private ListItem chapteritem;
	private ArrayList retlist;

	/**
	 * Each row holds the title at index 0 and the link at index 1. The "chapterend" call must come
	 * last, since it is what commits the item built by the two calls before it.
	 */
	private void nativeparsechapterlist(Object lock, String data, String base, String name, String url, long envHandle) {
		for (String[] row : HtmlRule.rows(data, base, name, url)) {
			addchapterlist("listrulename", row[0]);
			addchapterlist("listruleurl", row[1]);
			addchapterlist("chapterend", "");
		}
	}

	/**
	 * Reads each full block of mbase items column by column and emits it row by row. With column 2
	 * and row 3, inputs 0..5 come out as 0,3,1,4,2,5. A trailing part block is handled the same
	 * way, skipping cells past its end. With 10 items, inputs 6..9 come out as 6,8,7,9.
	 */
	private void parseMulte(int column, int row, int mbase, ArrayList retlist) {
		ArrayList chapterlist = this.chapterlist;
		int size = chapterlist.size();
		Hashtable hashtable = new Hashtable();
		int ln = 0;
		int t = 0;
		do {
			// Stops once less than a whole grid is left; the remainder is placed by the loop after
			// this one.
			if (size - t * mbase < mbase) {
				break;
			}
			for (int j = 0; j < column; j++) {
				for (int k = 0; k < row; k++) {
					int key = t * mbase + j + k * column;
					if (ln < size) {
						hashtable.put(key, ln);
						ln++;
					}
				}

			}

			t++;
		} while (true);
		int newsize = size - t * mbase;
		int newrow = (newsize) / column + 1;
		for (int j = 0; j < column; j++) {
			for (int k = 0; k < newrow; k++) {
				// Skips grid cells past the last leftover item, so a short final block does not
				// leave gaps in the keys.
				if (k * column + j + 1 > newsize)
					continue;
				int key = t * mbase + j + k * column;
				if (ln < size) {
					hashtable.put(key, ln);
					ln++;
				}
			}

		}

		// Walking output positions 0..size-1 in order turns the key-to-input map into the
		// reordered list; positions with no entry are skipped.
		for (int i = 0; i < size; i++) {
			Integer entry = (Integer) hashtable.get(i);
			if (entry != null) {
				ListItem chapteritem1 = (ListItem) chapterlist.get(entry);
				if (chapteritem1 != null)
					retlist.add(chapteritem1);
			}
		}

		// Emptying the buffer means a later call only emits items collected since this one.
		chapterlist.clear();
		hashtable.clear();
	}

	/**
	 * sortlist gives, for each output slot in a block, the 1-based input slot it takes. With
	 * {2,1,3}, block a,b,c becomes b,a,c. For a short tail, only entries that fit are kept, in
	 * their order: with 5 items the tail is inputs 3,4, sortlist shrinks to {2,1}, and the tail
	 * comes out as 4,3.
	 */
	private void parseSort(ArrayList retlist) {
		int mbase = sortlist.length;
		ArrayList chapterlist = this.chapterlist;
		int size = chapterlist.size();
		Hashtable hashtable = new Hashtable();
		int ln = 0;
		do {
			if (size - ln * mbase < mbase)
				break;
			for (int j = 0; j < mbase; j++) {
				int k = sortlist[j];
				// The minus one converts the 1-based sortlist entry to a list index.
				int tmp = ln * mbase + (k - 1);
				hashtable.put(ln * mbase + j, tmp);
			}

			ln++;
		} while (true);
		int newsize = size - ln * mbase;
		if (newsize > 0) {
			int newSortlist[] = new int[newsize];
			int t = 0;
			for (int k = 0; k < mbase; k++) {
				if (sortlist[k] <= newsize) {
					newSortlist[t] = sortlist[k];
					t++;
				}
			}

			for (int j = 0; j < newsize; j++) {
				int l = newSortlist[j];
				l += ln * mbase;
				hashtable.put(ln * mbase + j, l - 1);
			}

		}
		for (int i = 0; i < size; i++) {
			Integer entry = (Integer) hashtable.get(i);
			if (entry != null) {
				ListItem chapteritem1 = (ListItem) chapterlist.get(entry);
				if (chapteritem1 != null)
					retlist.add(chapteritem1);
			}
		}

		chapterlist.clear();
		hashtable.clear();
	}

	/**
	 * s selects the action and must not be null; s1 loses line breaks, tabs and angle brackets and
	 * is trimmed before use. A new ListItem is started lazily after each "chapterend".
	 */
	public void addchapterlist(String s, String s1) {
		if (chapteritem == null) {
			chapteritem = new ListItem(1);
		}
		if (s1 != null) {
			s1 = s1.replace("\r", "").replace("\n", "").replace("\t", "").replace("<", "").replace(">", "").trim();
		}
		if (s.equals("chapterend")) {
			if (chapteritem != null) {
				// An item missing its title or link is not added; instead it flushes the collected
				// items, reordered, into retlist for the active mode.
				if (chapteritem.title == null || chapteritem.siteId == null) {
					if (ismulte == 1) {
						parseMulte(col, row, mbase, retlist);
					} else if (ismulte == 2) {
						parseSort(retlist);
					}
				} else {
					chapterlist.add(chapteritem);
				}
			}
			// Clearing the current item makes the next title or link call start a fresh ListItem.
			chapteritem = null;
		} else if (s.equals("listrulename")) {
			chapteritem.title = s1;
		} else if (s.equals("listruleurl")) {
			if (baseurl != null) {
				// Relative links are resolved against the page URL given to parseChapterList.
				s1 = Sitemanager.linkurl(baseurl, s1);
			}
			chapteritem.siteId = s1;
		}
	}

	/**
	 * Uses the site's main list rule base as the rule base.
	 */
	public void parseChapterList(Lock lock, ArrayList result, String baseurl, String data, SiteDefine site, boolean ismain) {
		parseChapterList(lock, result, baseurl, data, site.listrulebase, site, ismain);
	}

	/**
	 * On the main page the rule base comes from the rulebase argument; on the other page it comes
	 * from the site's mirror fields. The name and URL rules follow the same split.
	 */
	public void parseChapterList(Lock lock, ArrayList result, String baseurl, String data, String rulebase, SiteDefine site, boolean ismain) {
		int sortlist[];
		String rulename;
		String ruleurl;
		String rulebase1;
		if (ismain) {
			int mcol = site.listsortx;
			int mrow = site.listsorty;
			col = mcol;
			row = mrow;
			mbase = mcol * mrow;
			sortlist = site.arrayx;
			rulebase1 = rulebase;
			rulename = site.listrulename;
			ruleurl = site.listruleurl;
		} else {
			int mcol = site.m_listsortx;
			int mrow = site.m_listsorty;
			col = mcol;
			row = mrow;
			mbase = mcol * mrow;
			sortlist = site.m_arrayx;
			rulebase1 = site.m_listrulebase;
			rulename = site.m_listrulename;
			ruleurl = site.m_listruleurl;
		}
		this.retlist = result;
		// A sort list of two or more entries wins (mode 2). Otherwise a grid of more than one cell
		// gives mode 1. Anything else appends in page order.
		if (sortlist == null || sortlist.length <= 1) {
			if (mbase <= 1) {
				ismulte = 0;
				this.chapterlist = result;
			} else {
				ismulte = 1;
				this.chapterlist = new ArrayList();
			}
		} else {
			ismulte = 2;
			this.chapterlist = new ArrayList();
			this.sortlist = sortlist;
		}
		this.baseurl = baseurl;
		if (rulebase1 != null && data != null && rulename != null && ruleurl != null) {
			nativeparsechapterlist(lock, data, rulebase1, rulename, ruleurl, StaticHIsFunc.envHandle);
			// The main page may have a second rule set, whose items are appended after the first
			// set's.
			if (ismain && site.listrulebasenext != null && site.listrulenamenext != null && site.listruleurlnext != null) {
				nativeparsechapterlist(lock, data, site.listrulebasenext, site.listrulenamenext, site.listruleurlnext, StaticHIsFunc.envHandle);
			}
		}
		// Flushes items still in the buffer into result; in mode 0 they are already there.
		if (ismulte != 0) {
			if (ismulte == 1)
				parseMulte(col, row, mbase, result);
			else if (ismulte == 2)
				parseSort(result);
		}
		// Reversal comes after any reordering, so it flips the final order.
		if (site.listReverse) {
			Collections.reverse(result);
		}
	}
}
