package com.torberix.readbook;

import com.torberix.lbook.FavItem;
import com.baidu.mobad.feeds.NativeResponse;

public class ListItem
{
	/**
	 * The index is given at construction.
	 */
	public int index = 0;
	public String subtitle;
	public String title;
	public String author = "";
	public String summary = "";
	public String source = "";
	public String tag = "";
	public String siteId;
	public String coverUrl;
	public int startPage;
	public int endPage;
	public int count = 0;
	public boolean visible = true;
	public boolean selected = false;
	public boolean checked = false;
	/**
	 * A search result whose book page must be fetched to fill in its details.
	 */
	public boolean needCreate = false;
	public FavItem book;
	/**
	 * When this is non-null, SearchAdapter draws the item as an ad row instead of a book row.
	 */
	public NativeResponse adResponse;
	
	public ListItem(int i)
	{
		this.index = i;
	}
}
