package com.torberix.his;

import com.torberix.lbook.FavItem;

/**
 * One history or bookmark entry, stored as a book element of bookhis.xml, bookfav.xml or
 * txtfav.xml. type: 0 online, 1 downloaded book (title is its folder), 2 txt file (path is the
 * file, index its position, line its percent). funId 3 marks a CHM book.
 */
public class BookHis {
	public int type;
	public String title;
	public String chapter;
	public String index;
	public String path;
	public String line;
	public int pos;
	public String date;
	public int funId;

	public int iconId;
	public int unreadCount;
	public boolean checked;
	public String description;
	public String url;
	public String cookie;
	public int textZoom;
	public String bookId;
	public String flag;
	public FavItem favItem;

	public BookHis(int type) {
		this.type = type;
	}
}
