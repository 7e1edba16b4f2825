/*
 * Orders history entries by title; both arguments must be BookHis, and the manager's static
 * comparison decides.
 */
package com.torberix.fragment;

import com.torberix.his.BookHis;
import java.util.Comparator;

class BookHistoryComparator implements Comparator {
	final BookHistoryManager manager;

	BookHistoryComparator(BookHistoryManager manager) {
		this.manager = manager;
	}

	public int compare(Object l, Object r) {
		return BookHistoryManager.compareByTitle((BookHis) l, (BookHis) r);
	}
}
