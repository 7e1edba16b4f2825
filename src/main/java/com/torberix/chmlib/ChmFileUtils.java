package com.torberix.chmlib;

import org.apache.tika.exception.TikaException;
import org.apache.tika.parser.microsoft.chm.ChmExtractor;
import org.apache.tika.parser.microsoft.chm.DirectoryListingEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Unpacks .chm files with Tika's ChmExtractor. The last opened file stays in current until reset.
 * Entry names are given relative to the extract folder, without the leading "/".
 */
public class ChmFileUtils {
	public static ChmExtractor current;
	private static String currentPath;

	public static void reset() {
		current = null;
		currentPath = null;
	}

	static ChmExtractor open(String chm) throws IOException {
		if (current == null || !chm.equals(currentPath)) {
			InputStream in = new FileInputStream(chm);
			try {
				current = new ChmExtractor(in);
			} catch (TikaException e) {
				throw new IOException(e);
			} finally {
				in.close();
			}
			currentPath = chm;
		}
		return current;
	}

	/** The extract folder name for a book file: its name without the extension. */
	public static String fileNameOf(String chm) {
		String name = new File(chm).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** Makes the extract folder; false when the book file is missing or the folder can't be made. */
	public static boolean copyFile(String chm, String dir) {
		File folder = new File(dir);
		return new File(chm).isFile() && (folder.isDirectory() || folder.mkdirs());
	}

	/** Writes every page of the book under dir and returns their names. */
	public static ArrayList extractChm(String chm, String dir, String title) throws IOException {
		ChmExtractor extractor = open(chm);
		ArrayList names = new ArrayList();
		for (DirectoryListingEntry entry : extractor.getChmDirList().getDirectoryListingEntryList()) {
			String name = pageName(entry.getName());
			if (name == null) {
				continue;
			}
			byte[] data;
			try {
				data = extractor.extractChmEntry(entry);
			} catch (TikaException e) {
				throw new IOException(e);
			}
			File file = new File(dir, name);
			if (!file.getCanonicalPath().startsWith(new File(dir).getCanonicalPath() + File.separator)) {
				continue;
			}
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			names.add(name);
		}
		return names;
	}

	public static boolean extractChm(String chm, String dir) {
		try {
			return copyFile(chm, dir) && extractChm(chm, dir, fileNameOf(chm)) != null;
		} catch (IOException e) {
			return false;
		}
	}

	/** The names of the pages already extracted under dir. */
	public static ArrayList listChmFiles(String dir, String title) {
		ArrayList names = new ArrayList();
		addFiles(new File(dir), "", names);
		return names;
	}

	private static void addFiles(File folder, String prefix, ArrayList names) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				addFiles(file, prefix + file.getName() + "/", names);
			} else {
				names.add(prefix + file.getName());
			}
		}
	}

	/** The page names the book holds, in the order of its directory. */
	public static List<String> listChmEntries(String chm, String dir, String folder) throws IOException {
		List<String> names = new ArrayList<String>();
		for (String entry : open(chm).enumerateChm()) {
			String name = pageName(entry);
			if (name != null) {
				names.add(name);
			}
		}
		return names;
	}

	/** A page's name without the leading "/", or null for folders and the CHM's own system entries. */
	private static String pageName(String entry) {
		if (entry == null || !entry.startsWith("/") || entry.endsWith("/") || entry.startsWith("/#")
				|| entry.startsWith("/$")) {
			return null;
		}
		return entry.substring(1);
	}
}
