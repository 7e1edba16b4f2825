/*
 * Finds chapter titles in a plain-text book by matching short lines against numbered-heading
 * patterns, such as 第 plus a number plus 章. The constructor compiles the patterns and immediately
 * starts a ChapterParseThread. The per-charset methods send every line through TextLineScanner
 * into onLine, and additem filters each title and appends it as a ReadPosition. recycle sets
 * isrunning to false, which ends the scan and blocks further adds, then clears and drops the list.
 */
package com.torberix.lbook;

import com.torberix.util.Logger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class TxtChapterParser extends Object implements TextLineScanner.LineVisitor {
	ArrayList chapters;
	Pattern chapterPattern;
	Pattern titlePattern;
	/**
	 * Allows one to four leading characters before the heading, so that prefixes such as a volume
	 * marker still match.
	 */
	private static final String reg1 = "^(.{1,4})([第\\(]?)";
	private static final String reg = "(\\s*)(" + "正文?|[第\\(]?)" + "(\\s*[0-9１２３４５６７８９０零一二三四五六七八九十百千万萬壹贰叁肆伍六柒仈玖拾]{1,9})" + "(\\s*)("
			+ "[、卷回章节部话折页集節話頁季\\s】》）\\]\\}\\)]{1,3})";
	boolean isready = false;
	boolean isUtf8;
	boolean isGb;
	boolean isBig5;
	String filename;
    private ChapterParseThread runparser = null;
    boolean isrunning=true;
	private String mtrim(String key) {
		return key.trim().replace("\r", "").replace("\n", "");
	}
	public TxtChapterParser(String file, boolean isUtf8, boolean isGb,
			boolean isBig5,LoadCallback callback) {
		isrunning=true;
		this.callback=callback;
		this.isUtf8 = isUtf8;
		this.isGb = isGb;
		this.isBig5 = isBig5;
		this.filename = file;
		chapters = new ArrayList();
		chapterPattern = Pattern.compile(reg);
		titlePattern = Pattern.compile(reg1 + reg);
		try{
		    runparser = new ChapterParseThread(this);
		    runparser.start();
		} catch (Exception e) { 
			ThrowableExtension.printStackTrace(e);
		}
	}
	private int regexec(String value) {
		return scanTitles(value, "UTF-8");
	}
	LoadCallback callback;
	final int gbregexec(String value) {
		return scanTitles(value, "GBK");
	}

	final int utf16regexec(String value) {
		return scanTitles(value, "UTF-16");
	}

	final int utf8regexec(String value) {
		return scanTitles(value, "UTF-8");
	}

	final int big5regexec(String value) {
		return scanTitles(value, "Big5");
	}
	// The scan keeps no state between runs, so there is nothing to set up or free.
	final void regfree() {
	}
	final void reginit() {
	}

	/**
	 * Offers every short line (a title candidate) to additem with its start and end offsets.
	 */
	private int scanTitles(String path, String charset) {
		try {
			TextLineScanner.scan(path, charset, this);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return size = chapters == null ? 0 : chapters.size();
	}

	/**
	 * Only lines whose trimmed length is 60 or less are tried as titles.
	 */
	public boolean onLine(String text, long start, long end) {
		if (text.trim().length() <= 60 && titlePattern.matcher(mtrim(text)).find())
			additem(text, start, end);
		return isrunning;
	}
	int size = 0;
	/**
	 * Runs under the same lock as the clearing in recycle. pos and length are the line's start and
	 * end offsets. A title is rejected when 第 sits past index 4 with a non-space character before
	 * it. A title that starts less than 10 bytes after the previous title's end is kept only if
	 * its similarity to that title is below 0.75. This drops repeated headings on adjacent lines.
	 */
	private synchronized void additem(String key, long pos,long length) {
		if(!isrunning)return;
		if (key == null) {
			return; 
		}
		
	     String akey=mtrim(key);
	     if(akey.length()==0)return;
	     if (!chapterPattern.matcher(akey).find()) {
					return;
		}
		 ReadPosition p = new ReadPosition();
		 p.title = akey;
		 int i=akey.indexOf("第");
		 if(i>4){
			String bf= akey.substring(i-1, i).trim();
			if(bf.length()>0)return; 
		 }
		  p.offset = pos; 
		  p.length = length;
		  int cksize=chapters.size();
		  if(cksize>0){
			  if(pos-((ReadPosition)chapters.get(cksize-1)).length<10){
				  if(com.torberix.util.TextSimilarity.similarity(akey,((ReadPosition)chapters.get(cksize-1)).title)<0.75f){
					chapters.add(p);
				  }
			  }else{
				  chapters.add(p);
			  }
		  }else{
			  chapters.add(p);
		  }
	}
	/**
	 * Only logs the title and offsets; it adds nothing.
	 */
	private  void additem1(String key, long pos,long end) {
		Logger.logInfo("add additem pos="+pos+"  end="+end+"     "+key);
	}
	/**
	 * Interrupts the parse thread and sets chapters to null, so getChapters returns null
	 * afterwards.
	 */
	public void recycle() {
		isrunning=false;
		regfree();
		try{
			if (runparser!=null && runparser.isAlive()) {
				runparser.interrupt();
			}
		} catch (Exception e) {
		}
		runparser=null;
		synchronized (this) {
			if(chapters!=null){
			   chapters.clear();
			   chapters=null;
			}
		}
	}

	public ArrayList getChapters() {
		return chapters;
	}

	public int getSize() {
		return size;
	}

	public boolean isready() {
		return isready;
	}
	public boolean issamepath(String f){
		return f.equals(filename);
	}
}
