/*
 * File-system helpers for the book library, mostly instance methods that share state. listBookFile
 * stores the caller's list and walks a folder's subfolders, and additem turns each one into a
 * ListItem. listFiles(File) records the root and collects entries through addFile. openXml stores
 * a save path that writeXml later replaces wholesale with UTF-8 text, so openXml must come first.
 * The static helpers report failure as -1 or a fallback value rather than throwing.
 */
package com.torberix.download;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torberix.readbook.ListItem;
import com.torberix.vipimage.AppSettings;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class BookTool {

	/**
	 * When false, checkFile does nothing, so nativeWrite relies on FileOutputStream alone to
	 * create the file.
	 */
	public static boolean createFileByJava = true;
	private ArrayList listItems = null;
	StringBuilder pathBuilder = new StringBuilder();
	private ArrayList listFiles = null;
	private File rootfile = null;
	private String savepath = null;
	/**
	 * strftime-style: %F, %T, %Y, %m, %d, %H, %M, %S and %%. An empty format gives "%F %H:%M".
	 */
	public static String timeFormat(String format, long time) {
		if (format == null || format.length() == 0)
			format = "%F %H:%M";
		// Example: the default becomes the SimpleDateFormat pattern yyyy-MM-dd HH:mm, formatted in
		// US locale and the device's default time zone.
		String java = format.replace("%F", "yyyy-MM-dd").replace("%T", "HH:mm:ss").replace("%Y", "yyyy")
				.replace("%m", "MM").replace("%d", "dd").replace("%H", "HH").replace("%M", "mm").replace("%S", "ss")
				.replace("%%", "%");
		return new SimpleDateFormat(java, Locale.US).format(new Date(time));
	}
	/**
	 * Only subfolders reach additem, in name-sorted order. File.list returns null when the path is
	 * missing or not a folder, which leaves the list untouched.
	 */
	private void dolist(String path) {
		String[] names = new File(path).list();
		if (names == null)
			return;
		Arrays.sort(names);
		for (String name : names) {
			if (new File(path, name).isDirectory())
				additem(name);
		}
	}
	private void listFiles(String path) {
		String[] names = new File(path).list();
		if (names == null)
			return;
		for (String name : names)
			addFile(name);
	}
	private int open(String path) {
		return new File(path).canWrite() ? 0 : -1;
	}
	/**
	 * The int a DataOutputStream wrote, or 0 when there is none.
	 */
	public int readint(String path) {
		try {
			// readInt takes four big-endian bytes. A shorter or missing file throws and yields 0,
			// the same result as a stored 0.
			DataInputStream in = new DataInputStream(new FileInputStream(path));
			try {
				return in.readInt();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return 0;
		}
	}
	/**
	 * The file's modification time, or "" when it does not exist.
	 */
	public String readtime(String path) {
		File file = new File(path);
		return file.exists() ? timeFormat("%F %H:%M", file.lastModified()) : "";
	}
	public static String urlDecode(String source) {
		try {
			return URLDecoder.decode(source, "UTF-8");
		} catch (Exception e) {
			return source;
		}
	}
	public static String urlEncode(String source) {
		try {
			return URLEncoder.encode(source, "UTF-8");
		} catch (Exception e) {
			return source;
		}
	}
	/**
	 * Removes a file or a whole folder. Returns 0 when it is gone.
	 */
	public static int remove(String filename) {
		// Children are removed first because File.delete fails on a folder that still has entries.
		// listFiles returns null for a plain file, which ends the recursion.
		File file = new File(filename);
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				remove(child.getPath());
		}
		file.delete();
		return file.exists() ? -1 : 0;
	}
	public static int setLight() {
		return 0;
	}
	public static Bitmap createbitmap(int format,int resid) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Format 0 decodes to RGB_565 at two bytes per pixel; any other value uses ARGB_8888 at
		// four.
		options.inPreferredConfig = format == 0 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeResource(AppSettings.appContext.getResources(), resid, options);
	}
	/**
	 * Replaces the file with the text in UTF-8 (both types 0 and 1 write a whole file). Returns the
	 * number of bytes written, or -1.
	 */
    public static int dwrite(String filename,int type ,String str) {
    	try {
    		// The returned count is in bytes, not characters: é encodes to two bytes.
    		byte[] bytes = str.getBytes("UTF-8");
    		return dwritebin(filename, type, bytes, bytes.length);
    	} catch (Exception e) {
    		return -1;
    	}
    }
    public static int nativeWrite(String filename,int type ,String str){
    	checkFile(filename);
    	return dwrite(filename,type,str);
    }
    /**
     * -1 when the path does not exist, else the file length (0 for a folder).
     */
    public static int dostate(String filename) {
    	File file = new File(filename);
    	if (!file.exists())
    		return -1;
    	// Lengths above Integer.MAX_VALUE are capped rather than wrapping negative, so a huge file
    	// never reads as missing.
    	return file.isFile() ? (int) Math.min(file.length(), Integer.MAX_VALUE) : 0;
    }
    /**
     * type is not used. Opening FileOutputStream truncates any existing file before the first len
     * bytes of bt are written.
     */
    private static int dwritebin(String filename,int type ,byte[] bt,int len) {
    	try {
    		FileOutputStream out = new FileOutputStream(filename);
    		try {
    			out.write(bt, 0, len);
    		} finally {
    			out.close();
    		}
    		return len;
    	} catch (Exception e) {
    		ThrowableExtension.printStackTrace(e);
    		return -1;
    	}
    }
    /**
     * Creates an empty file if none exists; errors such as a missing parent folder are only
     * logged.
     */
    public static void checkFile(String filename)
	{
		if(createFileByJava)
		{
			try 
			{
				File file = new File(filename);
				if (!file.exists()) {
				file.createNewFile();
				}
			}
			catch (Exception e) 
			{
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	// Called from native code for each file found by listFiles.
	public void addFile(String name)
	{
		if(name != null)
		{
			try 
			{
				File file = new File(rootfile, name);
				listFiles.add(file);
			}
			catch (Exception e) 
			{
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	// Called from native code for each book folder found by dolist.
	public void additem(String name)
	{
		if((name == null)||(name.equals("rule"))||(name.equals("shu"))
				||(name.equals("cache"))||(name.equals("null"))||(name.startsWith(".")))
			return ;

		pathBuilder.setLength(0);
		// The path is built from AppSettings.aaReadPath, not from the folder passed to
		// listBookFile, so the two are expected to match.
		String path = pathBuilder.append(AppSettings.aaReadPath).append(File.separator).append(name).toString();
		ListItem item = new ListItem(1);
		item.title = name;
		item.subtitle = AppSettings.aaReadPath + File.separator + name;
		// endPage becomes 4 when the book folder contains AppSettings.chmBookFileName, file or
		// folder alike, since dostate returns 0 or more for both.
		if(dostate(path + File.separator + AppSettings.chmBookFileName) >= 0)
			item.endPage = 4;
		if(listItems != null) {
			listItems.add(item);
		}
	}

	public void listBookFile(String path, ArrayList items)
	{
		listItems = items;
		dolist(path);
	}

	public File[] listFiles(File path) {
		rootfile = path;
		listFiles = new ArrayList();
		listFiles(path.getPath());

		// An empty folder gives null rather than an empty array, so callers must check for null.
		if(listFiles == null || listFiles.size() == 0) {
			return null;
		}

		File[] files = new File[listFiles.size()];
		listFiles.toArray(files);
		return files;
	}

	/**
	 * Must run before writeXml. Returns 0 when the created or existing file is writable and -1
	 * otherwise.
	 */
	public int openXml(String path) {
		savepath = path;
		checkFile(savepath);
		return open(savepath);
	}

	public int writeXml(String info) {
		return nativeWrite(savepath, 1, info);	
	}

}
