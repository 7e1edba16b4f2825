/*
 * Unpacks a zip stream into a folder, creating the folder and any missing parent directories on
 * the way. Entries whose canonical path falls outside the folder are skipped, and any failure is
 * printed and rethrown as a RuntimeException.
 */
package com.torberix.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;


import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
	public static void extractZip(String destDirectory, InputStream stream) {
	  try {
		  File destFolder = new File(destDirectory);
		  if(!destFolder.exists()) {
		    destFolder.mkdirs();
		  }
	    BufferedInputStream bufin = new BufferedInputStream(stream);
	    ZipInputStream zipin = new ZipInputStream(bufin);
	    ZipEntry entry;
	    String name;
	    int size;
	    byte[] buffer = new byte[1024];
	    String destPath = destFolder.getCanonicalPath();
	    // The trailing separator stops /data/outside from counting as inside /data/out.
	    String destPrefix = destPath.endsWith(File.separator) ? destPath : destPath + File.separator;

	    while ((entry = zipin.getNextEntry()) != null) {
	      name = entry.getName();
	      // skip entries that would be written outside the destination folder
	      String entryPath = new File(destDirectory + name).getCanonicalPath();
	      if (!entryPath.equals(destPath) && !entryPath.startsWith(destPrefix)) {
	        continue;
	      }
	      if (entry.isDirectory()) {
	        new File(destDirectory + name).mkdirs();
	      } else {
	        new File(destDirectory + name).getParentFile().mkdirs(); // zips need not list folders
	        FileOutputStream out = new FileOutputStream(destDirectory + name);
	        // read returns only the current entry's bytes and gives -1 at its end.
	        while ((size = zipin.read(buffer)) != -1) {
	          out.write(buffer, 0, size);
	        }
	        out.close();
	        zipin.closeEntry();
	      }
	    }
	    zipin.close();
		} catch(Exception e) {
			ThrowableExtension.printStackTrace(e);
			throw new RuntimeException(e);
		} 
	}
}
