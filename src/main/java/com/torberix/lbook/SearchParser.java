/*
 * Searches a text file for a key and keeps every hit as a ReadPosition with its byte offset and a
 * snippet, then moves a cursor through the hits. doSearch stops any running scan and starts a
 * SearchThread. The per-charset methods call scanText, which streams lines through TextLineScanner
 * into onLine. The volatile stopped flag is shared between the scan and the stop calls. Hits are
 * appended to the list and stay there until recycle clears it.
 */
package com.torberix.lbook;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.util.ArrayList;

public class SearchParser extends Object implements TextLineScanner.LineVisitor {
	ArrayList chapters;
	boolean isready = false;
	boolean isUtf8;
	boolean isGb;
	boolean isBig5;
	String filename;
	SearchCallback mcallback;
	private String mkey = null;
    int pos = 0;
    public long fileSize = 0;
    private long lastPos = -1;
    private volatile boolean stopped = true;
    private String searchKey;
    private String searchCharset;

	public SearchParser(String file, boolean isUtf8, boolean isGb,
			boolean isBig5) {
		this.isUtf8 = isUtf8;
		this.isGb = isGb;
		this.isBig5 = isBig5;
		this.filename = file;
		chapters = new ArrayList();
		searchinit();
	}

	private String mtrim(String key) {
		return key.trim().replace("\r", "").replace("\n", "");
	}
	int size = 0;

	/**
	 * The bytes are UTF-8 from onLine but are decoded here with the platform default charset.
	 */
	private void additem(byte[] key, long pos) {
		ReadPosition p = new ReadPosition();
		p.title = new String(key);
		p.offset = pos;
		chapters.add(p);
	}

	public void setLastPos(long lastPos) {
		this.lastPos = lastPos;
	}
	
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getFileSize() {
		return fileSize;
	}

	private void searchinit() {
		stopped = true;
	}

	private void searchfree() {
		stopped = true;
	}

	public void recycle() {
		cleanSearch();
		if (chapters != null)
			chapters.clear();
	}

	private void stopsearch() {
		stopped = true;
	}

	public void cleanSearch() {
		mkey=null;
		stopsearch();
	}

	public ArrayList getChapters() {
		return chapters;
	}

	public int getSize() {
		return size;
	}
	private int isstoped() {
		return stopped ? 1 : 0;
	}
	/**
	 * Any scan in progress is told to stop before the new thread starts. Earlier hits are not
	 * cleared here.
	 */
	public void doSearch(String key, SearchCallback callback) {
		mcallback=callback;
		this.mkey = key;
		try {
			if(isstoped()==0){
				stopsearch();
			}
			new SearchThread(this, mkey).start();
		} catch (Exception e) { 
			ThrowableExtension.printStackTrace(e);
		}
	}
   
	public boolean isready() {
		return isready;
	}
	public String getKey(){
		return mkey;
	}
	final int gbsearch(String path, String key) {
		return scanText(path, key, "GBK");
	}

	final int utf16search(String path, String key) {
		return scanText(path, key, "UTF-16");
	}

	final int utf8search(String path, String key) {
		return scanText(path, key, "UTF-8");
	}

	final int big5search(String path, String key) {
		return scanText(path, key, "Big5");
	}

	/**
	 * Adds a hit for every occurrence of key, at the byte offset where it starts, with a piece of
	 * its line as the text (UTF-8 bytes).
	 */
	private synchronized int scanText(String path, String key, String charset) {
		stopped = false;
		searchKey = key;
		// Offsets use UTF-16LE so that no byte-order mark is counted in the length of the text
		// before a hit.
		searchCharset = charset.equals("UTF-16") ? "UTF-16LE" : charset;
		try {
			TextLineScanner.scan(path, charset, this);
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
		}
		stopped = true;
		return chapters.size();
	}

	/**
	 * Each hit's offset is the line start plus the encoded length of the text before it. Example:
	 * a GBK line starting at 1000 with three Chinese characters before the key gives 1006. The
	 * snippet spans up to 10 characters before and 20 after the key. Returning false asks the
	 * scanner to stop.
	 */
	public boolean onLine(String text, long start, long end) {
		try {
			for (int i = text.indexOf(searchKey); i >= 0 && !stopped; i = text.indexOf(searchKey, i + searchKey.length())) {
				String piece = text.substring(Math.max(0, i - 10), Math.min(text.length(), i + searchKey.length() + 20)).trim();
				additem(piece.getBytes("UTF-8"), start + text.substring(0, i).getBytes(searchCharset).length);
			}
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return !stopped;
	}
	/**
	 * Moves the cursor to the first hit at or after offset, unless the current hit or lastPos
	 * already equals offset. The list must not be empty.
	 */
	public void checkCurrentSeek(long offset) {
		if (((ReadPosition) chapters.get(pos)).offset != offset && lastPos != offset) {
			for (int i = 0; i < chapters.size(); i++) {
				if (((ReadPosition) chapters.get(i)).offset >= offset) {
					setPos(i);
					return;
				}
			}
		}
	}
	public void setPos(int pos){ 
		this.pos = pos;
	}
	public int getPos(){
		return pos;
	}
	/**
	 * The cursor is clamped to the last hit. On an empty list it ends at 0 and the method returns
	 * null.
	 */
	public ReadPosition getNextSearch(){
		pos++;
		if(pos>=chapters.size()){
			pos=chapters.size()-1;
		}
		if(pos<0){
			pos=0;
		}
		if(chapters.size()<=pos)return null;
		return  (ReadPosition)chapters.get(pos);
	}
	public ReadPosition getPrevSearch(){
		pos--;
		if(pos<0){
			pos=0;
		}
		if(chapters.size()<=pos)return null;
		return  (ReadPosition)chapters.get(pos);
	}
}
