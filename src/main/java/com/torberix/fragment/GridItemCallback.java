package com.torberix.fragment;

import com.torberix.cache.ImageSource;
import com.torberix.his.BookHis;

/**
 * The history adapter's link back to its fragment; the row buttons act through it.
 */
public class GridItemCallback implements ImageSource {
	final BookHisFragement fragment;

	GridItemCallback(BookHisFragement fragment) {
		this.fragment = fragment;
	}

	public void cover(int pos) {
		fragment.hispo = pos;
		fragment.exploreImages(pos);
	}

	/** Opens the first entry shown under this title. */
	public void open(String title) {
		for (int i = 0; i < BookHisFragement.histories.size(); i++) {
			if (title.equals(BookHisFragement.getHisTitle((BookHis) BookHisFragement.histories.get(i)))) {
				fragment.open(i);
				return;
			}
		}
	}

	public void remove(int pos) {
		fragment.hispo = pos;
		fragment.deleteBookWithConfirm(pos);
	}

	public void more(int pos) {
		fragment.hispo = pos;
		fragment.bookGridView.showContextMenu();
	}
}
