package com.torberix.fragment;

import com.torberix.cache.ImageSource;
import com.torberix.readbook.ListItem;

/**
 * The shelf adapter's link back to its fragment; the row buttons act through it.
 */
public class ChapterAdapterCallback implements ImageSource {
	final BooklistFragement fragment;

	ChapterAdapterCallback(BooklistFragement fragment) {
		this.fragment = fragment;
	}

	public void cover(int pos) {
		fragment.selectedIndex = pos;
		fragment.openImageExplorer(pos);
	}

	/** Opens the first book shown under this title. */
	public void open(String title) {
		for (int i = 0; i < BooklistFragement.items.size(); i++) {
			ListItem item = (ListItem) BooklistFragement.items.get(i);
			String name = item.index == 2 ? item.book.name : item.title;
			if (name != null && name.equals(title)) {
				fragment.selectedIndex = i;
				fragment.onItemOpen(i);
				return;
			}
		}
	}

	public void remove(int pos) {
		fragment.selectedIndex = pos;
		fragment.onItemClick(pos);
	}

	public void more(int pos) {
		fragment.selectedIndex = pos;
		fragment.gridView.showContextMenu();
	}
}
