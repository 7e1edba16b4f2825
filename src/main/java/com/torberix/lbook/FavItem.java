/*
 * A favorites row; id -1 means unsaved, so save matches it by path.
 */
package com.torberix.lbook;

public class FavItem {
	public int id = -1;
	public String name;
	public String date;
	public String path;
	public long position;
	public String type;
	public String imgPath;
	// 以下是非db中的同名字段
	public String progress;
}
