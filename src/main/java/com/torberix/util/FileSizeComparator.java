/*
 * Orders files by length, smallest first, returning only -1, 0 or 1; a missing file reports length
 * 0.
 */
package com.torberix.util;

import java.io.File;

public class FileSizeComparator implements java.util.Comparator {
	public int compareBySize (File file1, File file2)
	{
		long size1 = file1.length();
		long size2 = file2.length();
		
		long dv = (size1 - size2);
		if(dv > 0) return 1;
		else if(dv == 0) return 0;
		else return -1;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareBySize((File)lhs, (File)rhs);
	}
}
