/*
 * Sorts history entries by title, casting each pair to BookHis and deferring to the fragment's
 * static comparison.
 */
package com.torberix.fragment;

import com.torberix.his.BookHis;
import java.util.Comparator;

class HistoryTitleComparator implements Comparator {
	final BookHisFragement fragment;

	HistoryTitleComparator(BookHisFragement fragment) {
		this.fragment = fragment;
	}

	public int compare(Object l, Object r) {
		return BookHisFragement.compareByTitle((BookHis) l, (BookHis) r);
	}
}
