/*
 * Gathers one chapter's content as an ordered list of text runs and image paths and writes it to a
 * book directory. Callers append text and add image paths in reading order, call flushPending,
 * then call one save method. With no images the text becomes one .txt file; with images each text
 * run gets its own file, and the pages are either added to the chapter one by one or listed in a
 * JSON index. The zip variant first copies each image out of a ZipFile. The shared builder holds
 * pending text and is also reused as scratch for file names inside the save methods.
 */
package com.torberix.lbook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torberix.download.BookFileUtil;
import com.torberix.readbook.ChapterItem;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.ImageInfo;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChapterWriter {
	/**
	 * Holds ImageInfo items: text runs keep the text in path with index untouched, and images have
	 * index 1. The save methods treat index 0 as text and any other index as an image.
	 */
	private ArrayList segments = new ArrayList();
	/**
	 * Counts flushed text runs, not appendText calls, so text still in the builder is not counted.
	 */
	private int textCount = 0;
	private int extraCount = 0;
	private StringBuilder builder=new StringBuilder();

	public ChapterWriter() {
	}

	public int getTextCount() {
		return textCount;
	}

	/**
	 * Text stays in the builder until flushText moves it into segments as one run; null is
	 * ignored.
	 */
	public void appendText(String txt) {
		if (txt == null)
			return;
		builder.append(txt);
	}

	public int getExtraCount() {
		return extraCount;
	}


	/**
	 * Flushing first keeps text written before this image ahead of it in segments. Blank paths are
	 * ignored.
	 */
	public void addExtraText(String path) {
		if (path == null || path.trim().length() == 0)
			return;
		flushText();
		ImageInfo info =new ImageInfo();
		info.path=path;
		info.index=1;
		segments.add(info);
		extraCount++;
	}

	private void flushText() {
		if (builder.length() > 0) {
			ImageInfo info =new ImageInfo();
			info.path=builder.toString();
			builder.setLength(0);
			segments.add(info);
			textCount++;
		}
	}
	/**
	 * Call before saving, because every save method resets the builder and would drop text still
	 * pending.
	 */
	public void flushPending() {
		flushText(); 
	}
	/**
	 * Chooses the format: nothing counted returns false; text only goes to one file "<str>.txt";
	 * images with keepMixed become separate pages; images otherwise go to a JSON index. mdirPath
	 * is joined by plain concatenation, so it needs a trailing separator.
	 */
	public boolean saveChapter(ChapterItem chapter, String mdirPath, String str,
			boolean keepMixed) {
		if ((textCount + extraCount) <= 0)
			return false;
		if (extraCount == 0) {
			return saveTextNamed(chapter, str, mdirPath);
		}
		if (keepMixed) {
			return saveMixedChapter(chapter, str, mdirPath);
		}
		return saveJsonChapter(chapter, str, mdirPath);
	}

	/**
	 * Works like saveTextNamed, but the file is named after chapter number c, for example 12.txt.
	 */
	private boolean saveTextOnly(ChapterItem chapter, int c, String bookdir,
			String str) {
		try {
		    builder.setLength(0);
		    String name= builder.append(c).append(".txt").toString();
		    builder.setLength(0);
		    String filePath = builder.append(bookdir).append(name).toString();
		    builder.setLength(0);
			for (ImageInfo txt : (ArrayList<ImageInfo>) segments) {
				builder.append(txt.path);
			}
			if (builder.length() == 0)
				return false;
			BookFileUtil.writeNativeFile(builder.toString(), filePath);
			chapter.addPage(name);
            return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Joins every segment's path in order into "<name>.txt" in mdirPath, and adds that file name
	 * as a page. Example: name "5" with mdirPath "/b/" writes "/b/5.txt" and adds page "5.txt".
	 * Empty joined text, or any exception, returns false.
	 */
	private boolean saveTextNamed(ChapterItem chapter, String name,
			String mdirPath) {
		try {
		    builder.setLength(0);
		    String cname= builder.append(name).append(".txt").toString();
			builder.setLength(0);
			String filePath = builder.append(mdirPath).append(cname).toString();
			builder.setLength(0);
			for (ImageInfo txt : (ArrayList<ImageInfo>) segments) {
				builder.append(txt.path);
			}
			if (builder.length() == 0)
				return false;
			BookFileUtil.writeNativeFile( builder.toString(),filePath);
			chapter.addPage(cname);
            return true;
		} catch (Exception e) {
			 
			return false;
		}
	}

	/**
	 * Text run i is written to "<name>_<i>.txt", where i is the position in segments, so numbers
	 * can skip. Each written text file and each image file that exists is added as its own page.
	 * Blank entries are skipped.
	 */
	private boolean saveMixedChapter(ChapterItem chapter, String name,
			String mdirPath) {
		try {
			for (int index = 0; index < segments.size(); index++) {
				ImageInfo entry =(ImageInfo) segments.get(index);
				if (entry.index == 0) {
					if (entry.path == null || entry.path.trim().length() <= 0)
						continue;
					builder.setLength(0);
					String cname= builder.append(name).append("_").append(index).append(".txt").toString();
					builder.setLength(0);
					String filePath = builder.append(mdirPath).append(cname).toString();
					BookFileUtil.writeNativeFile(entry.path, filePath);
					chapter.addPage(cname);
				} else {
					String imgname = entry.path;
					if (imgname == null || imgname.trim().length() <= 0)
						continue;
					if (readImageBounds(mdirPath, imgname, null)) {
						chapter.addPage(imgname);
					}
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * With a null record it only checks that the file exists and is not a directory. Otherwise it
	 * decodes bounds only, without pixels, and stores width and height in record. It returns false
	 * for a missing file or a decode error.
	 */
	protected boolean readImageBounds(String basePath, String relativePath,
			     JsonObject record) {
		File imageFile = new File(basePath, relativePath);
		if (!imageFile.exists() || imageFile.isDirectory()) {
			return false;
		}
		if (record != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inScaled = false;
			FileInputStream stream = null;
			try {
				stream = new FileInputStream(imageFile);
				Bitmap temp = BitmapFactory.decodeStream(stream, null, options);
				stream.close();
				record.put("width", options.outWidth);
				record.put("height", options.outHeight);
				if (temp != null) {
					temp.recycle();
				}
				return true;
			} catch (Exception ex) {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Builds "<name>.json" with keys c0, c1 … and count. Each entry has type and path, and images
	 * also have width and height. Example: segments [text, "a.jpg", text] with name "3" write
	 * 3_0.txt and 3_2.txt, then c0 → 3_0.txt, c1 → a.jpg, c2 → 3_2.txt, count 3. Images whose
	 * bounds can't be read are skipped without advancing itemIndex, so the keys stay contiguous.
	 */
	private boolean saveJsonChapter(ChapterItem chapter, String name,
			String mdirPath) {
		try {
			JsonObject chapterJson = new JsonObject();
			builder.setLength(0);
			String cname = builder.append(name).append(".json").toString();
			int itemIndex = 0;
			for (int index = 0; index < segments.size(); index++) {
				ImageInfo entry =(ImageInfo) segments.get(index);
				JsonObject entryJson = new JsonObject();
				entryJson.put("type", entry.index); 
				if (entry.index == 0) {
					builder.setLength(0);
					String ename= builder.append(name).append("_").append(index).append(".txt").toString();
					builder.setLength(0);
					String filePath = builder.append(mdirPath).append(ename).toString();
					entryJson.put("path", ename);
					BookFileUtil.writeNativeFile(entry.path, filePath);
					chapterJson.put("c" + itemIndex, entryJson);
					itemIndex++;
					chapterJson.put("count", itemIndex);
				} else {
					String imgname = entry.path;
					if (imgname == null)
						continue;
					if (!readImageBounds(mdirPath, imgname, entryJson)) {
						continue;
					}
					entryJson.put("path", imgname);
					chapterJson.put("c" + itemIndex, entryJson);
					itemIndex++;
					chapterJson.put("count", itemIndex);
				}
			}
			if (builder.length() == 0)
				return false;
			builder.setLength(0);
			String filePath = builder.append( mdirPath).append( cname).toString();
			BookFileUtil.writeNativeFile(chapterJson.toString(), filePath);
			chapter.addPage(cname);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Like saveJsonChapter but keyed by chapter number c. Each image is first extracted from the
	 * zip, trying the str directory first and then the bare entry name. Images found in neither
	 * place are left out of the index.
	 */
	private boolean saveZipChapter(ZipFile zip, ChapterItem chapter, int c,
			String mdirPath, String str) {
		try {
			JsonObject chapterJson = new JsonObject();
			builder.setLength(0);
			String cname= builder.append(c).append(".json").toString();
			int itemIndex = 0;
			for (int index = 0; index < segments.size(); index++) {
				ImageInfo entry = (ImageInfo)segments.get(index);
				JsonObject entryJson = new JsonObject();
				entryJson.put("type", entry.index);
				if (entry.index == 0) {
					 builder.setLength(0);
					 String ename= builder.append(c).append("_").append(index).append(".txt").toString();
					 builder.setLength(0);
					 String filePath = builder.append(mdirPath).append(ename).toString();
					 entryJson.put("path", ename);
			         BookFileUtil.writeNativeFile(entry.path, filePath);
					chapterJson.put("c" + itemIndex, entryJson);
					itemIndex++;
					chapterJson.put("count", itemIndex);
					continue;
				}
				String imgname = extractZipEntry(entry.path, zip, str, c,
						mdirPath);
				if (imgname == null) {
					imgname = extractZipEntry(entry.path, zip, null, c,
							mdirPath);
				}
				if (imgname != null) {
					if (!readImageBounds(mdirPath, imgname, entryJson)) {
						continue;
					}
					entryJson.put("path", imgname);
					chapterJson.put("c" + itemIndex, entryJson);
					itemIndex++;
					chapterJson.put("count", itemIndex);
				}
			}
			if (builder.length() == 0)
				return false;
			builder.setLength(0);
			String filePath = builder.append(mdirPath).append(cname).toString();
			BookFileUtil.writeNativeFile(chapterJson.toString(), filePath);
			chapter.addPage(cname);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * With images present it always writes the JSON index; there is no mixed-page option here.
	 */
	public boolean saveChapterFromZip(ZipFile zip, ChapterItem chapter, int c,
			String mdirPath, String str) {
		if ((textCount + extraCount) <= 0)
			return false;
		if (extraCount == 0) {
			return saveTextOnly(chapter, c, mdirPath, str);
		}
		return saveZipChapter(zip, chapter, c, mdirPath, str);
	}

	/**
	 * Finds entryName, optionally under dir, in the zip and copies it to mdirPath as "<c>_<last
	 * path part>". Example: "img/p1.jpg" with c=4 is saved as "4_p1.jpg", and that name is
	 * returned. It returns null if the entry is absent or the copy fails.
	 */
	private String extractZipEntry(String entryName, ZipFile zip, String dir,
			int c, String mdirPath) {
		String zipPath = entryName;
		if (dir != null) {
			zipPath = dir + "/" + entryName;
		}
		try {
			// Paths containing ".." are normalised with File.getCanonicalPath, and the leading
			// character is dropped before the lookup.
			if (zipPath.contains("..")) {
				zipPath = (new File(zipPath)).getCanonicalPath()
						.substring(1);
			}
		} catch (IOException ex) {
			ThrowableExtension.printStackTrace(ex);
		}
		ZipEntry zipEntry = zip.getEntry(zipPath);
		if (zipEntry == null) {
			return null;
		}
		 builder.setLength(0);
		 int lastIndex = zipPath.lastIndexOf("/");
		 if (lastIndex > 0) {
				lastIndex++;
				zipPath = zipPath.substring(lastIndex);
			}
		 String ename= builder.append(c).append("_").append(zipPath).toString();
		try {
			InputStream input = zip.getInputStream(zipEntry);
			BookFileUtil.saveStream(input, mdirPath + ename);
			return ename;
		} catch (IOException ex) {
			ThrowableExtension.printStackTrace(ex);
			return null;
		}
	}
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList getSegments() {
		return segments;
	}
	public int getExtraTotal() {
		return extraCount;
	}
}
