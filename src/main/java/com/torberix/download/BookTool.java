package com.torberix.download;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.graphics.Bitmap;

import com.torberix.readbook.ListItem;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.util.ArrayList;

public class BookTool {

	static{
		System.loadLibrary("tool-jni");
	}
	public static boolean createFileByJava = true;
	private ArrayList listItems = null;
	StringBuilder pathBuilder = new StringBuilder();
	private ArrayList listFiles = null;
	private File rootfile = null;
	private String savepath = null;
	public native static String timeFormat(String format, long time);
	private native void dolist(String path);
	private native void listFiles(String path);
	private native int open(String path);
	public native int readint(String path);
	public native String readtime(String path);
	public native static String urlDecode(String source);
	public native static String urlEncode(String source);
	public native static int remove(String filename);
	public native static int setLight();
	public native static Bitmap createbitmap(int format,int resid);
    public static native int dwrite(String filename,int type ,String str);
    /**
     * Creates the file first when createFileByJava is set, so the native write always gets an
     * existing file.
     */
    public static int nativeWrite(String filename,int type ,String str){
    	checkFile(filename);
    	return dwrite(filename,type,str);
    }
    public static native int dostate(String filename);
    private static native int dwritebin(String filename,int type ,byte[] bt,int len);
    /**
     * Only creates a missing file, and leaves existing content alone. Failures are logged and
     * swallowed, so the caller carries on either way.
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
		// Null, the reserved folder names and hidden dot-names are never listed as books.
		if((name == null)||(name.equals("rule"))||(name.equals("shu"))
				||(name.equals("cache"))||(name.equals("null"))||(name.startsWith(".")))
			return ;

		// pathBuilder is shared across callbacks, so additem calls must not overlap.
		pathBuilder.setLength(0);
		String path = pathBuilder.append(AppSettings.aaReadPath).append(File.separator).append(name).toString();
		ListItem item = new ListItem(1);
		item.title = name;
		item.subtitle = AppSettings.aaReadPath + File.separator + name;
		// A non-negative dostate result for the book's chm file sets endPage to 4.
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

	/**
	 * rootfile and listFiles must be set before the native call, because addFile fills the list
	 * during it. Returns null rather than an empty array when nothing was found.
	 */
	public File[] listFiles(File path) {
		rootfile = path;
		listFiles = new ArrayList();
		listFiles(path.getPath());

		if(listFiles == null || listFiles.size() == 0) {
			return null;
		}

		File[] files = new File[listFiles.size()];
		listFiles.toArray(files);
		return files;
	}

	public int openXml(String path) {
		savepath = path;
		checkFile(savepath);
		return open(savepath);
	}

	/**
	 * Writes to the path from the last openXml call, so openXml must come first.
	 */
	public int writeXml(String info) {
		return nativeWrite(savepath, 1, info);	
	}

}
