/*
 * Plain holder for a file offset, a file size and a list of chapters.
 */
package com.torberix.lbook;

import java.util.ArrayList;

public class ChapterSummary {

	public long fileOffset = 0;

	public long fileSize = 0;

	public ArrayList chapters;
}
