/*
 * Holds a start and end position tied to a TextPager.
 */
package com.torberix.lbook;

class ChapterRange  {
	public int startPos;
	public int endPos;
	final TextPager owner;
	ChapterRange(TextPager paramTextPager) {
		owner = paramTextPager;
	}
}
