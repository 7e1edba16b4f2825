/*
 * Orders files by last-modified time, oldest first, returning only -1, 0 or 1; a file whose time
 * is unavailable reports 0.
 */
package com.torberix.util;

import java.io.File;

public class FileTimeComparator implements java.util.Comparator {
	public int compareByTime (File file1, File file2)
	{
		long time1 = file1.lastModified();
		long time2 = file2.lastModified();
		
		long dv = (time1 - time2);
		if(dv > 0) return 1;
		else if(dv == 0) return 0;
		else return -1;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByTime((File)lhs, (File)rhs);
	}
}
