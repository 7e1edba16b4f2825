package com.torberix.widget;

/** One row of the toolbar-button order list: its icon, its name and the preference that keeps its place. */
public class ItemInfo {
	public int iconRes;
	public String title;
	public String key;
}
