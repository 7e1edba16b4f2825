/*
 * Orders files by name for sorting file lists, using Chinese-locale collation after both names are
 * lower-cased in the default locale.
 */
package com.torberix.util;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class FileNameComparator implements java.util.Comparator {
	Comparator collator = null;
	public FileNameComparator()
	{
		collator = Collator.getInstance(Locale.CHINA);
	}
	
	public int compareByName (File file1, File file2)
	{		
		String filename1 = file1.getName().toLowerCase(Locale.getDefault());
		String filename2 = file2.getName().toLowerCase(Locale.getDefault());
		return collator.compare(filename1, filename2);
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		// Both arguments must be File instances, otherwise the cast throws ClassCastException.
		return compareByName((File)lhs, (File)rhs);
	}
}
