/*
 * Holds one bookmark's text, page, start and end offsets, position and character widths, with a
 * line-index list created on the first add.
 */
package com.torberix.lbook;

import java.util.ArrayList;

public class TextBookmark
{
	public ArrayList lineIndexes;
	public float offsetX;
	public float offsetY;
	public int page;
	public long startOffset;
	public long endOffset;
	public String text;
	public float[] charWidths;

	public TextBookmark()
	{
		startOffset = 0L;
		endOffset = 0L;
		text = "";
	}

	public void addLineIndex(int lindex)
	{
		if (lineIndexes == null)
		{
			lineIndexes = new ArrayList();
		}
		lineIndexes.add(lindex);
	}

	/**
	 * Removes by list position, not by value, so removeLineIndex(0) drops the first entry;
	 * positions at or past the size are ignored.
	 */
	public void removeLineIndex(int lindex)
	{
		if (lineIndexes == null)
		{
			return;
		}
		try
		{
			if (lindex < lineIndexes.size())
			{
				lineIndexes.remove(lindex);
			}
		}
		catch (Exception ignoreme)
		{
		}
	}
}
