package com.torberix.style;

/**
 * One row of the style list: a built-in style ("style/<dir>") or an imported one
 * ("extendstyle/<dir>").
 */
public class StyleItem {
	public String name;
	public String path;
	public boolean builtin;
	public boolean selected;
}
