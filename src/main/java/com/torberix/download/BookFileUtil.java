/*
 * Static helpers for a book reader that keep per-book state in small files under
 * AppSettings.aaReadPath, download and read web content, decode bitmaps and track network state.
 * Each book has a folder holding book.xml, book.his, book.state, book.unread and book.modify,
 * written and read in matching binary or XML layouts. Reading history, favorites and site rules
 * are saved as XML and loaded with SAX handlers. Several methods share static flags in AppSettings
 * (hisChanged, unreadChanged, useProxy, isWifi, proxyHost, proxyPort), which one method sets and
 * another reads or clears. Downloads report progress to an Android Handler and may be stopped by a
 * HandleCallback.
 */
package com.torberix.download;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torberix.AareadApp;
import com.torberix.download.booksite.HandleCallback;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.his.BookHis;
import com.torberix.his.HisParser;
import com.torberix.his.HisXmlParser;
import com.torberix.readbook.ChapterItem;
import com.torberix.util.Logger;
import com.torberix.util.PathUtil;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;

public class BookFileUtil {
	
	/**
	 * Names of the three count files kept directly under aaReadPath; each stores an int count
	 * followed by the current text marker, and getTotalSiteCount sums all three.
	 */
	private static String prSiteFile = ".site.pr";
	private static String baiduSiteFile = ".site.baidu";	
	private static String gdtSiteFile = ".site.gdt";
	
	/**
	 * Copies sourceFile to targetFile through file channels and returns the elapsed wall-clock
	 * time in milliseconds, not a byte count; an existing target is overwritten.
	 */
	public static long copyFile(final File sourceFile, final File targetFile) throws IOException {
		long stime = new Date().getTime();
		final FileInputStream source = new FileInputStream(sourceFile);
		FileOutputStream target = null;
		try {
			target = new FileOutputStream(targetFile);
			FileChannel in = source.getChannel();
			FileChannel out = target.getChannel();
			// copy in blocks of at most 512 KB
			int blocksize = 512 * 1024;
			// Block size is recomputed on each pass: a 1,200,000-byte file is copied as 524288,
			// 524288 and a final 151424 bytes, so the last buffer never reads past the end.
			while (in.position() != in.size()) {
				if (in.size() - in.position() < blocksize) {
					blocksize = (int) (in.size() - in.position());
				} else {
					blocksize = 512 * 1024;
				}
				ByteBuffer buf = ByteBuffer.allocateDirect(blocksize);
				in.read(buf);
				((Buffer) buf).flip();
				out.write(buf);
				// force(false) pushes each block's content to storage before the next one is read,
				// which makes copies slower but durable block by block.
				out.force(false);
			}
			in.close();
			out.close();
		} finally {
			source.close();
			if (target != null)
				target.close();
		}
		long etime = new Date().getTime();
		return etime - stime;
	}

	/**
	 * Decodes a drawable resource with the given sample factor and pixel config; a null Resources
	 * or any decode exception gives null.
	 */
	public static Bitmap decodeResource(Resources res, int resid, int sample,
			Bitmap.Config confign) {
		if (res == null)
			return null;
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = confign;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;

		// Purgeable and input-shareable options are only set when the recorded SDK level is at
		// least 4.
		if (AppSettings.sdkVersion >= 4) {
			options.inPurgeable = true;
			options.inInputShareable = true;
		}

		try {
			bitmap = BitmapFactory.decodeResource(res, resid, options);
		} catch (Exception e1) {
		}
		return bitmap;
	}

	/**
	 * Decodes an image file scaled down by a power of two so that it fits reqWidth by reqHeight,
	 * in RGB_565; a missing path or a directory gives null.
	 */
	public static Bitmap decodeSampledFile(String filePath, int reqWidth,
			int reqHeight) {
		File f = new File(filePath);
		if (!f.exists())
			return null;
		if (f.isDirectory())
			return null;

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image bounds into options, so no pixel memory is allocated
		// before the sample size is chosen.
		options.inJustDecodeBounds = true;
		try {
			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, options);
			fis.close();
		} catch (IOException e) {
		}
		// Calculate inSampleSize
		int inSampleSize = 1;

		final int halfHeight = options.outHeight;
		final int halfWidth = options.outWidth;

		// Double inSampleSize until the sampled width and height fit within
		// the requested width and height.
		while (halfWidth / inSampleSize > reqWidth
				|| halfHeight / inSampleSize > reqHeight) {
			// Example: a 3000x2000 image with a request of 800x600 goes 1 to 2 (3000 is over 800)
			// to 4 (1500 is over 800), then stops because 750 and 500 both fit, so the image is
			// decoded at 750x500.
			inSampleSize *= 2;
		}
		// Decode bitmap with inSampleSize set
		BitmapFactory.Options options2 = new BitmapFactory.Options();
		options2.inPreferredConfig = Bitmap.Config.RGB_565;
		options2.inJustDecodeBounds = false;
		options2.inSampleSize = inSampleSize;
		try {
			FileInputStream fis2 = new FileInputStream(f);
			Bitmap result = BitmapFactory.decodeStream(fis2, null, options2);
			fis2.close();
			return result;

		} catch (IOException e) {
			return null;
		} catch (OutOfMemoryError e) {
			System.gc();
			System.runFinalization();
			return null;
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return null;
		}
	}

	/**
	 * Decodes a file with a fixed sample factor and config; only an IOException from opening or
	 * closing is turned into null.
	 */
	public static Bitmap decodeFile(String filename, int sample, Bitmap.Config confign) {
		File f = new File(filename);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = confign;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		try {
			FileInputStream fISstream = new FileInputStream(f);
			Bitmap bitmap = BitmapFactory.decodeStream(fISstream, null, options);
			fISstream.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Synchronized entry point that delegates to parseBookInfo, which is itself synchronized on
	 * the same class lock.
	 */
	public synchronized static BookInfo loadBookInfo(String bookdir, ArrayList withoutparser) {
		return parseBookInfo(bookdir, withoutparser);
	}

	// Copies the bundled aaread.png asset into the cache if it is not there yet
	public static File extractTempPng(Context con) {
		File f = new File(AppSettings.aaReadPath + "/cache/temp/aaread.png");
		// The asset is copied only on the first call; later calls return the cached file without
		// touching the assets. On an IOException the same path is still returned, so callers
		// cannot rely on the file existing.
		if (!f.exists()) {
			try {
				InputStream ims = con.getAssets().open("aaread.png");
				BufferedInputStream bis = new BufferedInputStream(ims);
				File file = new File(AppSettings.aaReadPath + "/cache/temp/aaread.png");
				// Parent folders under cache/temp are created first because FileOutputStream does
				// not create directories.
				file.getParentFile().mkdirs();
				FileOutputStream fout = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(fout);
				int byteread = -1;
				byte[] buf = new byte[4096];
				while ((byteread = bis.read(buf)) != -1) {
					bos.write(buf, 0, byteread);
				}
				bos.flush();
				bos.close();
				fout.close();
				bis.close();
				ims.close();
				return file;
			} catch (IOException ex) {
				ThrowableExtension.printStackTrace(ex);
			}
		}
		return f;
	}

	/**
	 * Returns the opened asset stream, or null when it cannot be opened; the caller owns and must
	 * close the stream.
	 */
	public static InputStream openAsset(Context con, String asset) {
		InputStream in = null;
		try {
			in = con.getAssets().open(asset);
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
			in = null;
		}
		return in;
	}

	/**
	 * Reads a whole file as text with the platform default charset; any failure gives null rather
	 * than an exception.
	 */
	public static String readFileText(String path) {
		File f = new File(path);
		try {
			FileInputStream fsi = new FileInputStream(f);
			StringWriter sw = new StringWriter();
			BufferedReader br = new BufferedReader(new InputStreamReader(fsi), 16 * 1024);
			char tempbuf[] = new char[4096];
			int readlen = 0;
			while ((readlen = br.read(tempbuf)) != -1) {
				sw.write(tempbuf, 0, readlen);
			}
			fsi.close();
			return sw.toString();
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
			return null;
		}
	}

	/**
	 * Returns reading progress as a one-decimal percentage of the file's length. Example: position
	 * 500 in a 2000-byte file gives 25.0. When the file is empty or missing, its length counts as
	 * the position itself, so the result is 100.0; any exception gives "0".
	 */
	private static String formatPercent(String file, long currentposition) {
		try {
			File f = new File(file);
			long len = 0;
			if (f != null)
				len = f.length();
			if (len == 0)
				len = currentposition;
			double per = (double) (100L * currentposition) / len;
			DecimalFormat df = new DecimalFormat("###0.0");
			return df.format(per);
		} catch (Exception ex) {
		}
		return "0";
	}

	/**
	 * Sets the shared flag that consumeHisChanged later reads and clears.
	 */
	public static void markHisDirty() {
		AppSettings.hisChanged = true;
	}

	public static void savePrCount(int co) {
		writeCountFile(prSiteFile, co);
	}

	/**
	 * Shows a dialog with a button that opens wireless settings through WirelessSettingsListener
	 * and a second button whose label comes from a string resource and which closes the dialog.
	 */
	public static void showSettingsDialog(Context context, String title, String information) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		AlertDialog alertDialog = alertBuilder.setTitle(title).setMessage(information).create();
		alertDialog.setButton("设置网络", new WirelessSettingsListener(context));
		alertDialog.setButton2(AareadApp.getResourceText(R.string.jd), new CancelDialogListener());
		alertDialog.show();

	}

	/**
	 * Copies a stream to savePath. On success the input is closed through its buffered wrapper; on
	 * failure both streams are closed and the partly written file is deleted.
	 */
	public synchronized static void saveStream(InputStream input, String savePath) {
		if (input == null)
			return;
		File f = new File(savePath);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			BufferedInputStream bin = new BufferedInputStream(input);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			int temp = -1;
			byte[] buf = new byte[8192];
			while ((temp = bin.read(buf)) != -1) {
				bos.write(buf, 0, temp);
			}
			bos.flush();
			bos.close();
			fos.close();
			bin.close();
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
			closeQuietly(input);
			if (fos != null) {
				closeQuietly(fos);
				f.delete();
			}
		}
	}

	/**
	 * Writes the given state as a single big-endian int in book.state; the same layout is read
	 * back by loadBookStatus and readBookStatus.
	 */
	public static void saveBookStateValue(String bookdir, int state) throws IOException {
		StringBuilder btemp = new StringBuilder();
		btemp.append(AppSettings.aaReadPath);
		btemp.append(File.separator);
		btemp.append(bookdir);
		btemp.append(File.separator);

		File fdir = new File(btemp.toString());
		// Only the last folder level is created here (mkdir), so aaReadPath itself must already
		// exist.
		if (!fdir.exists())
			fdir.mkdir();

		btemp.append("book.state");
		File file = new File(btemp.toString());
		file.createNewFile();
		FileOutputStream fos = new FileOutputStream(file);
		DataOutputStream ss = new DataOutputStream(fos);
		ss.writeInt(state);
		ss.close();
		fos.close();
	}

	/**
	 * Writes book.his as four ints in a fixed order (chapter, chapter index, line, position) that
	 * loadBookHis reads back in the same order, then refreshes book.unread.
	 */
	public static void saveBookHis(String bookdir, BookInfo bi) throws IOException {
		StringBuilder btemp = new StringBuilder();
		btemp.append(AppSettings.aaReadPath);
		btemp.append(File.separator);
		btemp.append(bookdir);
		btemp.append(File.separator);

		File fdir = new File(btemp.toString());
		if (!fdir.exists())
			fdir.mkdir();

		btemp.append("book.his");
		File file = new File(btemp.toString());
		file.createNewFile();
		FileOutputStream fos = new FileOutputStream(file);
		DataOutputStream ss = new DataOutputStream(fos);
		ss.writeInt(bi.currentchapter);
		ss.writeInt(bi.currentchapterindex);
		ss.writeInt(bi.currentchapterline);
		ss.writeInt(bi.currentposition);

		ss.flush();
		fos.flush();
		ss.close();
		fos.close();
		//
		int remain = bi.totalchapter - bi.currentchapter - 1;
		// Unread count is the number of chapters after the current one, floored at zero. Example:
		// 10 chapters with chapter 3 current gives 6; current 12 gives -3, stored as 0.
		saveUnreadCount(bookdir, bi, remain < 0 ? 0 : remain);
		btemp.setLength(0);
	}

	/**
	 * Stores the unread count as one int in book.unread, clamping negatives to 0, and raises
	 * AppSettings.unreadChanged so other code can notice the new value.
	 */
	public static void saveUnreadCount(String bookdir, BookInfo bi, int unread) throws IOException {
		if (unread < 0)
			unread = 0;
		StringBuilder btemp = new StringBuilder();
		btemp.append(AppSettings.aaReadPath);
		btemp.append(File.separator);
		btemp.append(bookdir);
		btemp.append(File.separator);
		File fdir = new File(btemp.toString());
		// Unlike the other writers, this one uses mkdirs, so missing parent folders are created
		// too.
		if (!fdir.exists())
			fdir.mkdirs();

		btemp.append("book.unread");
		File file = new File(btemp.toString());
		FileOutputStream fos = new FileOutputStream(file);
		DataOutputStream ss = new DataOutputStream(fos);
		ss.writeInt(unread);
		ss.flush();
		fos.flush();
		ss.close();
		fos.close();
		//
		AppSettings.unreadChanged = true;
	}

	/**
	 * Stores the modification time as one long in book.modify, clamping negatives to 0; every I/O
	 * failure is swallowed silently.
	 */
	public static void saveModifyTime(String bookdir, BookInfo bi, long modtime) {
		if (modtime < 0)
			modtime = 0;
		StringBuilder btemp = new StringBuilder();
		btemp.append(AppSettings.aaReadPath);
		btemp.append(File.separator);
		btemp.append(bookdir);
		btemp.append(File.separator);
		File fdir = new File(btemp.toString());
		if (!fdir.exists())
			fdir.mkdir();
		try {
			btemp.append("book.modify");
			File file = new File(btemp.toString());
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			DataOutputStream ss = new DataOutputStream(fos);
			ss.writeLong(modtime);
			ss.close();
			fos.close();
			//
		} catch (Exception ex) {
		}
	}

	/**
	 * Writes the book header and chapter list as XML into book.tmp and then swaps it in, so an
	 * interrupted write leaves the existing book.xml untouched.
	 */
	public synchronized static void saveBookXml(String bookdir, BookInfo bi, ArrayList chapterlist) {
		try {
			File fdir = null;
			String path = AppSettings.aaReadPath + File.separator + bookdir + File.separator;
			fdir = new File(path);
			if (!fdir.exists())
				fdir.mkdir();
			String file = path + "book.xml";
			String tmpfile = path + "book.tmp";
			String delfile = path + "book.old";
			// create writer
			File newfile = new File(tmpfile);
			// Text fields go through escapeXml, which removes the characters &, < and > rather
			// than encoding them, while the path fields are only normalized by PathUtil.
			newfile.createNewFile();
			FileWriter fstream = new FileWriter(newfile);
			BufferedWriter writer = new BufferedWriter(fstream, 16 * 1024);
			//
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n");
			writer.write("<book>\r\n");
			writer.write("<bookinfo>\r\n");

			writer.write("<bookname>" + escapeXml(bi.bookName) + "</bookname>\r\n");
			writer.write("<version>" + escapeXml(bi.version) + "</version>\r\n");
			writer.write("<bookpath>" + PathUtil.normalizePath(bi.bookPath) + "</bookpath>\r\n");
			writer.write("<author>" + escapeXml(bi.author) + "</author>\r\n");
			writer.write("<lastdate>" + escapeXml(bi.lastdate) + "</lastdate>\r\n");
			writer.write("<lastupdate>" + escapeXml(bi.lastupdate) + "</lastupdate>\r\n");
			writer.write("<currentchapter>" + bi.currentchapter + "</currentchapter>\r\n");
			writer.write("<totalchapter>" + bi.totalchapter + "</totalchapter>\r\n");
			writer.write("<pi>" + bi.pi + "</pi>\r\n");
			writer.write("<pn>" + bi.pn + "</pn>\r\n");

			writer.write("</bookinfo>\r\n");

			int size = chapterlist.size();
			ChapterItem chapt = null;
			for (int i = 0; i < size; i++) {
				chapt = (ChapterItem) chapterlist.get(i);
				writer.write("<chapterinfo>\r\n");
				writer.write("<chaptername>" + escapeXml(chapt.name) + "</chaptername>\r\n");
				// Each chapter writes one chapterpath element for each of its pages, followed by a
				// single chapterurl built from the chapter's dir.
				for (int j = 0; j < chapt.pageCount(); j++) {
					writer.write("<chapterpath>" + escapeXml(chapt.getPage(j)) + "</chapterpath>\r\n");
				}
				writer.write("<chapterurl>" + PathUtil.normalizePath(chapt.dir) + "</chapterurl>\r\n");
				writer.write("</chapterinfo>\r\n");
			}
			writer.write("</book>");
			writer.flush();
			writer.close();
			fstream.close();
			// Swap order: the old backup is deleted, the current book.xml becomes book.old, then
			// book.tmp becomes book.xml, so the previous version stays in book.old.
			File oldfile = new File(delfile);
			if (oldfile.exists())
				oldfile.delete();
			File cfile = new File(file);
			cfile.renameTo(oldfile);
			newfile.renameTo(cfile);
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
	}

	/**
	 * Null content is skipped; otherwise the text is handed to BookTool.nativeWrite with offset 0.
	 */
	public synchronized static void writeNativeFile(String content, String filepath) {
		if (content == null)
			return;
		BookTool.nativeWrite(filepath, 0, content);
	}

	public static void saveFavorites(ArrayList fav) {
		saveHisXml(fav, "bookfav.xml", 1);
	}

	/**
	 * Builds an XML list of only those history entries whose type matches, then writes it through
	 * BookTool. Text fields are URL-encoded in UTF-8, so loaders must decode them; a null list
	 * writes nothing.
	 */
	public static void saveHisXml(ArrayList fav, String filename, int type) {
		// save xml

		if (fav == null)
			return;
		StringBuilder btemp = new StringBuilder();
		btemp.append(AppSettings.aaReadPath);
		btemp.append(File.separator);

		File fdir = new File(btemp.toString());
		if (!fdir.exists())
			fdir.mkdir();

		String file = btemp.toString() + filename;

		btemp.setLength(0);
		btemp.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n");
		btemp.append("<bookhis>\r\n");

		BookHis bh = null;
		int size = fav.size();

		for (int i = 0; i < size; i++) {
			bh = (BookHis) fav.get(i);
			if (bh.type == type) {

				btemp.append("<book>\r\n");
				btemp.append("<title>").append(urlEncode(bh.title)).append("</title>\r\n");
				btemp.append("<chapter>").append(urlEncode(bh.chapter)).append("</chapter>\r\n");
				btemp.append("<index>").append(bh.index).append("</index>\r\n");
				btemp.append("<path>").append(urlEncode(bh.path)).append("</path>\r\n");
				btemp.append("<line>").append(bh.line).append("</line>\r\n");
				btemp.append("<pos>").append(bh.pos).append("</pos>\r\n");
				btemp.append("<date>").append(bh.date).append("</date>\r\n");
				btemp.append("<funid>").append(bh.funId).append("</funid>\r\n");
				btemp.append("</book>\r\n");
			}

		}
		btemp.append("</bookhis>\r\n");
		//
		BookTool bt = new BookTool();
		// The whole document is built in memory first and written in one call after the file is
		// opened.
		bt.openXml(file);
		bt.writeXml(btemp.toString());
		btemp.setLength(0);
		btemp.trimToSize();
	}

	public static void releaseRequest(HttpRequestBase request) {
	}

	/**
	 * Writes a byte array to savePath; on failure the output is closed and the partial file is
	 * deleted, and a null array is ignored.
	 */
	public synchronized static void saveBytes(byte[] data, String savePath) {
		if (data == null)
			return;
		File f = new File(savePath);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			bos.write(data);
			bos.flush();
			bos.close();
			fos.close();
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
			if (fos != null) {
				closeQuietly(fos);
				f.delete();
			}
		}
	}

	/**
	 * Closes c and discards any IOException; null is allowed.
	 */
	public static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Fallback check used when there is no active connection. It first resets useProxy to false
	 * and isWifi to true, then returns true as soon as any network reports connected or
	 * connecting.
	 */
	public static boolean checkAnyNetwork(ConnectivityManager cm) {
		AppSettings.useProxy = false;
		AppSettings.isWifi = true;
		boolean hasnetwork = false;
		NetworkInfo[] nis = cm.getAllNetworkInfo();
		if (nis == null || nis.length == 0)
			return false;
		for (int i = 0; i < nis.length; i++) {
			if (nis[i].isConnectedOrConnecting()) {
				return true;
			}
		}
		return hasnetwork;
	}

	public static boolean downloadApk(Handler h, int update, String link) throws IOException {
		return BookFileUtil.downloadFileWithoutCallback(null, link, AppSettings.aaReadPath + "/torberix.apk", h, update);
	}

	/**
	 * Downloads link to savePath and returns true only for an HTTP 200 whose body was fully
	 * written. Other statuses consume the entity and return false, while request execution and
	 * file errors propagate as IOException.
	 */
	public static boolean downloadFile(HandleCallback hc, String referer, String link, String savePath, Handler h, int update) throws IOException {
		boolean isSuccess = false;
		StringBuilder btemp = new StringBuilder();
		long prv = System.currentTimeMillis();
		DefaultHttpClient httpClient = AppSettings.getDefaultHttpClient();
		HttpGet request = new HttpGet(link);
		if (referer != null && referer.trim().length() > 0) {
			request.setHeader("Referer", referer);
		}
		// The request asks for compressed transfer, so the response's Content-Encoding is
		// inspected below to choose the matching decoder.
		request.setHeader("Accept-Encoding", "gzip,deflate");
		request.setHeader("Connection", "keep-alive");
		sendProgressMessage(h, update, "准备下载");
		HttpResponse response = httpClient.execute(request);
		HttpEntity httpentity = response.getEntity();
		int statu = response.getStatusLine().getStatusCode();
		if (HttpStatus.SC_OK == statu) {
			long fileSize = 0;
			long dsize = 0;
			if (httpentity != null) {
				fileSize = httpentity.getContentLength();
				btemp.setLength(0);
				boolean isGzip = false;
				boolean isDeflate = false;
				Header contentEncoding = httpentity.getContentEncoding();
				if (contentEncoding != null) {
					HeaderElement[] codecs = contentEncoding.getElements();
					// The first encoding element that names gzip or deflate wins; with neither,
					// the body is read raw.
					for (int i = 0; i < codecs.length; i++) {
						if (codecs[i].getName().toLowerCase().indexOf("gzip") > -1) {
							isGzip = true;
							break;
						}
						if (codecs[i].getName().toLowerCase().indexOf("deflate") > -1) {
							isDeflate = true;
							break;
						}
					}
				}
				InputStream instream = httpentity.getContent();
				BufferedInputStream entityStream = null;
				if (isGzip) {
					entityStream = new BufferedInputStream(new GZIPInputStream(instream));
				} else {
					if (isDeflate) {
						entityStream = new BufferedInputStream(new InflaterInputStream(instream, new Inflater()));
					} else {
						entityStream = new BufferedInputStream(instream);
					}
				}
				File f = new File(savePath);
				FileOutputStream fos = new FileOutputStream(f);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				int temp = -1;
				byte[] buf = new byte[4096];
				while ((temp = entityStream.read(buf)) != -1) {
					bos.write(buf, 0, temp);
					dsize += temp;
					long now = System.currentTimeMillis();
					// Progress is reported at most about once per second, in kilobytes. An unknown
					// content length (-1) shows as 0KB because of integer division.
					if ((now - prv) > 1000) {
						btemp.setLength(0);
						sendProgressMessage(h, update, btemp.append("已经下载   ").append(dsize / 1024).append("KB/").append(fileSize / 1024).append("KB").toString());
						if (hc != null) {
							hc.sendAction((dsize) / 1024, fileSize / 1024);
							// Cancellation is only checked when progress is reported; on cancel
							// the request is aborted, the file is closed but left in place, and
							// false is returned.
							if (hc.iscancle()) {
								isSuccess = false;
								request.abort();
								bos.close();
								fos.close();
								return false;
							}
						}
						prv = now;
					}
				}
				isSuccess = true;
				bos.flush();
				bos.close();
				fos.close();
			}
			// A cancel raised after the loop still turns a complete download into false, and then
			// the entity is not consumed.
			if (hc != null && hc.iscancle()) {
				isSuccess = false;
			} else {
				if (httpentity != null) {
					httpentity.consumeContent();

				}
				BookFileUtil.releaseRequest(request);
				btemp.setLength(0);
			}
		} else {
			if (httpentity != null) {
				httpentity.consumeContent();
			}
			BookFileUtil.releaseRequest(request);
			isSuccess = false;
		}
		return isSuccess;
	}

	public static boolean downloadFileWithoutCallback(String referer, String link, String savePath, Handler h, int update) throws IOException {
		return BookFileUtil.downloadFile(null, referer, link, savePath, h, update);
	}

	/**
	 * Tries BookXmlParser first; if it reports failure or throws, falls back to the SAX-based
	 * loadBookInfoXml, so null comes back only when both fail.
	 */
	public synchronized static BookInfo parseBookInfo(String bookdir, ArrayList withoutparse) {
		BookInfo bi = null;
		try {
			BookXmlParser xdexml = new BookXmlParser(bookdir, withoutparse);
			if (xdexml.isSuccess()) {
				bi = xdexml.getBookInfo();
			} else {
				bi = loadBookInfoXml(bookdir, withoutparse);
			}
		} catch (Exception e) {
			Logger.logWithTag("yywview", "parseXml  exception " + e.getMessage());
			ThrowableExtension.printStackTrace(e);
			bi = loadBookInfoXml(bookdir, withoutparse);
		}
		return bi;
	}

	/**
	 * Reads an asset as text with the default charset; failures give null.
	 */
	public static String readAssetText(Context con, String file) {
		try {
			InputStream in = con.getAssets().open(file);
			StringWriter sw = new StringWriter();
			BufferedReader br = new BufferedReader(new InputStreamReader(in), 16 * 1024);
			char tempbuf[] = new char[8192];
			int readlen = 0;
			while ((readlen = br.read(tempbuf)) != -1) {
				sw.write(tempbuf, 0, readlen);
			}
			br.close();
			in.close();
			return sw.toString();
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
			return null;
		}
	}

	/**
	 * GETs url and returns the body decoded as UTF-8 whatever the status code; the entity is
	 * consumed after reading.
	 */
	public static String httpGetText(String url) throws IOException {
		DefaultHttpClient httpClient = AppSettings.getDefaultHttpClient();
		HttpGet request = new HttpGet(url);
		HttpResponse response = httpClient.execute(request);
		HttpEntity entity = response.getEntity();
		InputStream instream = entity.getContent();
		StringBuilder sb = new StringBuilder();
		int temp = -1;
		char[] buf = new char[4096];
		InputStreamReader reader = new InputStreamReader(instream, "UTF-8");
		while ((temp = reader.read(buf)) != -1) {
			sb.append(buf, 0, temp);
		}
		if (entity != null) {
			entity.consumeContent();

		}
		BookFileUtil.releaseRequest(request);

		return sb.toString();
	}

	public static void saveBaiduCount(int co) {
		writeCountFile(baiduSiteFile, co);

	}

	/**
	 * Posts a message whose Bundle holds the text under "msg" and the caller's id under "msgid"; a
	 * null handler is a no-op and send errors are ignored.
	 */
	private static void sendProgressMessage(Handler h, int update, String message) {
		if (h != null) {
			try {
				Message msg = h.obtainMessage();
				Bundle bl = new Bundle();
				bl.putString("msg", message);
				bl.putInt("msgid", update);
				msg.setData(bl);
				h.sendMessage(msg);
			} catch (Exception e) {
			}
		}
	}

	// Writes the count followed by the current text marker
	private static void writeCountFile(String filename, int co) {
		try {
			// The marker falls back to "aaread" when the default text is empty, matching the
			// fallback in readCountFile so that both sides compare the same bytes.
			String textdata = AppSettings.defaultText;
			if (textdata == null || textdata.length() == 0)
				textdata = "aaread";
			String file = AppSettings.aaReadPath + File.separator + filename;
			File f = new File(file);
			FileOutputStream fos = new FileOutputStream(f);
			DataOutputStream ss = new DataOutputStream(fos);
			ss.writeInt(co);
			ss.writeBytes(textdata);
			ss.close();
			fos.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * Recomputes book.unread from the chapter stored in book.his, not from bi.currentchapter.
	 * Example: totalchapter 10 with a stored chapter 4 gives 5.
	 */
	public static void updateUnreadIndex(String bookpath, BookInfo bi) throws IOException {
		int savedcpt = readSavedChapter(bookpath, bi);
		int unread = bi.totalchapter - savedcpt - 1;
		unread = unread < 0 ? 0 : unread;
		saveUnreadCount(bookpath, bi, unread); // update unread index
	}

	/**
	 * Writes text with the platform default charset, replacing any existing file; null text writes
	 * nothing.
	 */
	public synchronized static void saveStringToFile(String text, String path) throws IOException {
		if (text == null)
			return;
		Logger.logWithTag("yywview", "saveFileJava " + path);
		File f = new File(path);
		FileOutputStream fos = new FileOutputStream(f);
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		bos.write(text.getBytes());
		bos.flush();
		bos.close();
		fos.close();
	}

	public static void saveTxtFavorites(ArrayList fav) {
		saveHisXml(fav, "txtfav.xml", 2);
	}

	/**
	 * Parses an XML list file under aaReadPath into fav, passing the type to HisParser; a missing
	 * file leaves the list unchanged, and parse errors are only logged.
	 */
	public static void loadHisXml(ArrayList fav, String filename, int type) {
		String filepath = AppSettings.aaReadPath + File.separator + filename;
		File f = new File(filepath);
		if (!f.exists())
			return;
		try {
			FileInputStream fSISstream = new FileInputStream(f);
			InputStreamReader isr = new InputStreamReader(fSISstream, "UTF-8");
			BufferedReader br = new BufferedReader(isr, 16 * 1024);
			InputSource is = new InputSource(br);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			sp.parse(is, new HisParser(fav, type));
			isr.close();
			fSISstream.close();
			br.close();
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
	}

	/**
	 * Check-and-clear of the flag set by markHisDirty and saveBookHisXml: it returns true once per
	 * change.
	 */
	public static boolean consumeHisChanged() {
		boolean result = false;
		if (AppSettings.hisChanged) {
			AppSettings.hisChanged = false;
			result = true;
		}
		return result;
	}

	public static boolean checkNetworkAndProxy(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		boolean hasnetwork = true;
		// With an active connection, mobile networks pick up the system default proxy when both
		// host and port are set, and any other type is marked as Wi-Fi. Either way the method
		// returns true.
		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			AppSettings.useProxy = false;
			AppSettings.isWifi = false;
			if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				String host = Proxy.getDefaultHost();
				int port = Proxy.getDefaultPort();
				if (host != null && port != -1) {
					AppSettings.proxyPort = port;
					AppSettings.proxyHost = host;
					AppSettings.useProxy = true;
				}
			} else {
				AppSettings.isWifi = true;
			}
			return true;
		} else {
			hasnetwork = checkAnyNetwork(cm);
		}
		return hasnetwork;
	}

	public static int getPrCount() {
		return readCountFile(prSiteFile);
	}

	/**
	 * Reads book.xml with a namespace-aware SAX parser; BookInfoXmlHandler fills chapterlist as it
	 * parses, and any failure returns null.
	 */
	public static BookInfo loadBookInfoXml(String dir, ArrayList chapterlist) {
		String path = AppSettings.aaReadPath + File.separator + dir + File.separator + "book.xml";
		File f = new File(path);
		BookInfo bi = null;

		try {
			FileInputStream fSISstream = new FileInputStream(f);
			InputStreamReader isr = new InputStreamReader(fSISstream, "UTF-8");
			BufferedReader br = new BufferedReader(isr, 16 * 1024);
			InputSource is = new InputSource(br);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			BookInfoXmlHandler bfh = new BookInfoXmlHandler(chapterlist);
			sp.parse(is, bfh);
			isr.close();
			fSISstream.close();
			br.close();
			bi = bfh.getBookInfo();
			//
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
			Logger.logWithTag("yywview", "parseXmlJava  exception " + ex.getMessage());
			bi = null;
		}
		return bi;
	}

	public synchronized static void removeBook(String bookpath) {
		try {
			BookTool.remove(bookpath);
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
	}

	/**
	 * Same layout as saveBookStateValue, but the int comes from bi.status.
	 */
	public static void saveBookState(String bookdir, BookInfo bi) throws IOException {
		StringBuilder btemp = new StringBuilder();
		btemp.append(AppSettings.aaReadPath);
		btemp.append(File.separator);
		btemp.append(bookdir);
		btemp.append(File.separator);

		File fdir = new File(btemp.toString());
		if (!fdir.exists())
			fdir.mkdir();

		btemp.append("book.state");
		File file = new File(btemp.toString());
		file.createNewFile();
		FileOutputStream fos = new FileOutputStream(file);
		DataOutputStream ss = new DataOutputStream(fos);
		ss.writeInt(bi.status);
		ss.close();
		fos.close();
	}

	public static void loadFavorites(ArrayList fav) {
		loadHisXml(fav, "bookfav.xml", 1);
	}

	public static int getBaiduCount() {
		return readCountFile(baiduSiteFile);
	}

	public static boolean fileExists(String filepath) {
		File f = new File(filepath);
		return f.exists();
	}

	/**
	 * Fills bi.status from book.state, using 0 when the file is missing or unreadable.
	 */
	public static void loadBookStatus(String bookdir, BookInfo bi) {
		String filepath = AppSettings.aaReadPath + File.separator + bookdir + File.separator + "book.state";
		File f = new File(filepath);
		if (!f.exists()) {
			bi.status = 0;
		} else {
			try {
				FileInputStream fSISstream = new FileInputStream(f);
				DataInputStream ss = new DataInputStream(fSISstream);
				bi.status = ss.readInt();
				ss.close();
				fSISstream.close();
			} catch (Exception ex) {
				bi.status = 0;
			}
		}
	}

	/**
	 * After loading type-2 entries, each of them gets its line field replaced by a percent string
	 * built from its stored index and the file length; every loaded entry gets the same icon.
	 */
	public static void loadTxtFavorites(ArrayList favo) {
		loadHisXml(favo, "txtfav.xml", 2);
		for (int i = 0; i < favo.size(); i++) {
			BookHis bh = (BookHis) favo.get(i);
			if (bh.type == 2) {
				bh.line = formatPercent(bh.path, Long.parseLong(bh.index));
			}
			bh.iconId = R.drawable.cd;
		}
	}

	public static int getGdtCount() {
		return readCountFile(gdtSiteFile);
	}

	/**
	 * UTF-8 URL encoding that returns the input unchanged if encoding fails.
	 */
	public static String urlEncode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
		}
		return text;
	}

	/**
	 * Reads book.his in the order saveBookHis wrote it. Files holding only the chapter keep the
	 * other fields as they were (the inner catch), and the position is read only when bytes
	 * remain.
	 */
	public static void loadBookHis(String bookdir, BookInfo bi) {
		String filepath = AppSettings.aaReadPath + File.separator + bookdir + File.separator + "book.his";
		File f = new File(filepath);
		if (!f.exists()) {
			bi.currentchapter = 0;
		} else {
			try {
				FileInputStream fSISstream = new FileInputStream(f);
				DataInputStream ss = new DataInputStream(fSISstream);
				bi.currentchapter = ss.readInt();
				try {
					bi.currentchapterindex = ss.readInt();
					bi.currentchapterline = ss.readInt();
					if (ss.available() > 0) {
						bi.currentposition = ss.readInt();
					}
				} catch (Exception ex) {
				}
				ss.close();
				fSISstream.close();
			} catch (Exception ex) {
				bi.currentchapter = 0;
			}
		}
	}

	public synchronized static void saveBookHisXml(ArrayList bookHisList) {
		if (bookHisList == null)
			return;
		// When the storage location has changed, saving is skipped entirely and the history flag
		// is left untouched.
		if (AppSettings.isStorageChanged)
			return;
		StringBuilder btemp = new StringBuilder();
		btemp.append(AppSettings.aaReadPath);
		btemp.append(File.separator);

		File fdir = new File(btemp.toString());
		if (!fdir.exists())
			fdir.mkdir();

		String file = btemp.append("bookhis.xml").toString();

		btemp.setLength(0);
		btemp.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n");
		btemp.append("<bookhis>\r\n");

		BookHis bh = null;
		int size = bookHisList.size();

		for (int i = 0; i < size; i++) {
			bh = (BookHis) bookHisList.get(i);
			// Unlike saveHisXml, fields here are written without URL encoding, and every entry is
			// included whatever its type.
			btemp.append("<book>\r\n");
			btemp.append("<funid>").append(bh.funId).append("</funid>\r\n");
			btemp.append("<title>").append(bh.title).append("</title>\r\n");
			btemp.append("<chapter>").append(bh.chapter).append("</chapter>\r\n");
			btemp.append("<index>").append(bh.index).append("</index>\r\n");
			btemp.append("<path>").append(bh.path).append("</path>\r\n");
			btemp.append("<line>").append(bh.line).append("</line>\r\n");
			btemp.append("<pos>").append(bh.pos).append("</pos>\r\n");
			btemp.append("<date>").append(bh.date).append("</date>\r\n");
			btemp.append("</book>\r\n");
		}
		btemp.append("</bookhis>\r\n");
		//
		BookTool bt = new BookTool();
		bt.openXml(file);
		bt.writeXml(btemp.toString());
		btemp.setLength(0);
		btemp.trimToSize();

		// Raising hisChanged only after the write lets readers of consumeHisChanged reload a
		// complete file.
		markHisDirty();
	}

	public static int getTotalSiteCount() {
		return getPrCount() + getBaiduCount() + getGdtCount();
	}

	/**
	 * Returns the first int of book.his, which is the saved chapter. A missing or unreadable file
	 * counts as chapter 1.
	 */
	private static int readSavedChapter(String bookdir, BookInfo bi) {
		String filepath = AppSettings.aaReadPath + File.separator + bookdir + File.separator + "book.his";
		int cpt = 1;
		File f = new File(filepath);
		if (!f.exists()) {
			cpt = 1;
		} else {
			try {
				FileInputStream fSISstream = new FileInputStream(f);
				DataInputStream ss = new DataInputStream(fSISstream);
				cpt = ss.readInt();
				ss.close();
				fSISstream.close();
			} catch (Exception ex) {
				cpt = 1;
			}
		}
		return cpt;
	}

	/**
	 * UTF-8 URL decoding that returns the input unchanged if decoding fails.
	 */
	public static String urlDecode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (Exception e) {
		}
		return value;
	}

	public static void loadBookHistory(ArrayList favo) {
		try {
			// HisXmlParser fills favo in its constructor; the created object itself is not kept.
			new HisXmlParser(favo);
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
	}

	/**
	 * Fills alist from siterule.xml through AddressHandler; a missing or malformed file only logs
	 * the exception.
	 */
	public static void loadSiteRules(ArrayList alist) {
		String path = AppSettings.aaReadPath + File.separator + "siterule.xml";
		File f = new File(path);
		try {
			FileInputStream fSISstream = new FileInputStream(f);
			InputStreamReader isr = new InputStreamReader(fSISstream, "UTF-8");
			BufferedReader br = new BufferedReader(isr, 16 * 1024);
			InputSource is = new InputSource(br);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			sp.parse(is, new AddressHandler(alist));
			isr.close();
			fSISstream.close();
			br.close();
			//
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
	}

	public static boolean hasBookDir(String bookname) {
		String file = AppSettings.aaReadPath + File.separator + bookname + File.separator;
		File f = new File(file);
		return f.exists() & f.isDirectory();
	}

	/**
	 * Removes a fixed set of full-width and ASCII punctuation, turns '*' and '?' into spaces, then
	 * trims. Example: "《Book》?" becomes "Book " and then "Book".
	 */
	public static String sanitizeFileName(String origstr) {
		if (origstr == null)
			return null;
		origstr = origstr.replace("，", "");
		origstr = origstr.replace("。", "");
		origstr = origstr.replace("？", "");
		origstr = origstr.replace("“", "");
		origstr = origstr.replace("”", "");
		origstr = origstr.replace("《", "");
		origstr = origstr.replace("》", "");
		origstr = origstr.replace("【", "");
		origstr = origstr.replace("】", "");
		origstr = origstr.replace("（", "");
		origstr = origstr.replace("）", "");
		origstr = origstr.replace(":", "");
		origstr = origstr.replace("！", "");
		origstr = origstr.replace("!", "");
		origstr = origstr.replace("&", "");
		origstr = origstr.replace("@", "");
		origstr = origstr.replace(">", "");
		origstr = origstr.replace("<", "");
		origstr = origstr.replace("$", "");
		origstr = origstr.replace('*', ' ');
		origstr = origstr.replace('?', ' ');
		origstr = origstr.trim();
		return origstr;
	}

	public static void saveSiteRules(ArrayList alist) {
		try {
			// save xml
			StringBuilder btemp = new StringBuilder();
			btemp.append(AppSettings.aaReadPath);
			btemp.append(File.separator);
			String path = btemp.toString();
			String file = path + "siterule.xml";
			String tmpfile = path + "siterule.tmp";
			String delfile = path + "siterule.old";
			// create writer
			File newfile = new File(tmpfile);
			newfile.createNewFile();
			FileWriter fstream = new FileWriter(newfile);
			BufferedWriter writer = new BufferedWriter(fstream, 16 * 1024);
			//

			btemp.setLength(0);
			btemp.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n");
			btemp.append("<siteinfo>\r\n");

			SiteInfo hs = null;
			String address = null;
			int size = alist.size();

			for (int i = 0; i < size; i++) {
				hs = (SiteInfo) alist.get(i);
				// Entries for which isInuse() is true are left out of the saved list.
				if (hs.isInuse()) {
					continue;
				}
				address = hs.getAddress();
				btemp.append("<address>").append(address).append("</address>\r\n").toString();
			}
			btemp.append("</siteinfo>");
			//
			String content = btemp.toString().replace("&", "");
			// Every '&' is removed from the whole document before writing, and the file is swapped
			// in through siterule.tmp and siterule.old the same way as book.xml.
			writer.write(content);
			writer.flush();
			writer.close();
			fstream.close();
			File oldfile = new File(delfile);
			if (oldfile.exists())
				oldfile.delete();
			File cfile = new File(file);
			cfile.renameTo(oldfile);
			newfile.renameTo(cfile);

			//
			btemp.setLength(0);
			btemp.trimToSize();
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
	}

	/**
	 * Null becomes the empty string, and the characters &, < and > are removed rather than
	 * encoded.
	 */
	public static String escapeXml(String text) {
		if (text == null)
			return "";
		text = text.replace("&", "");
		text = text.replace("<", "");
		text = text.replace(">", "");
		return text;
	}

	/**
	 * Like loadBookStatus but returns the value, defaulting to 0 when the file is missing or
	 * unreadable.
	 */
	public static int readBookStatus(String bookid) {
		String filepath = AppSettings.aaReadPath + File.separator + bookid + File.separator + "book.state";
		File f = new File(filepath);
		int status = 0;
		if (f.exists()) {
			try {
				FileInputStream fSISstream = new FileInputStream(f);
				DataInputStream ss = new DataInputStream(fSISstream);
				status = ss.readInt();
				ss.close();
				fSISstream.close();
			} catch (Exception ex) {
				ThrowableExtension.printStackTrace(ex);
			}
		}
		return status;
	}

	public synchronized static int readUnreadCount(String bookid) {
		String filepath = AppSettings.aaReadPath + File.separator + bookid + File.separator + "book.unread";
		BookTool bt = new BookTool();
		return bt.readint(filepath);
	}

	/**
	 * Returns the time BookTool reads from book.xml, or "" if that call throws.
	 */
	public synchronized static String readBookTime(String bookid) {
		String filepath = AppSettings.aaReadPath + File.separator + bookid + File.separator + "book.xml";
		BookTool bt = new BookTool();
		String r = "";
		try {
			r = bt.readtime(filepath);
		} catch (Exception ex) {
		}
		return r;
	}

	public static String nullToEmpty(String data) {
		if (data == null)
			return "";
		return data;
	}

	/**
	 * Same fetch as httpGetText but strips every carriage return, so line breaks come back as
	 * plain newlines.
	 */
	public static String fetchUrlContent(String url) throws IOException {
		DefaultHttpClient httpClient = AppSettings.getDefaultHttpClient();
		HttpGet request = new HttpGet(url);
		HttpResponse response = httpClient.execute(request);
		HttpEntity entity = response.getEntity();
		InputStream instream = entity.getContent();
		StringBuilder sb = new StringBuilder();
		int temp = -1;
		char[] buf = new char[4096];
		InputStreamReader reader = new InputStreamReader(instream, "UTF-8");
		while ((temp = reader.read(buf)) != -1) {
			sb.append(buf, 0, temp);
		}
		if (entity != null) {
			entity.consumeContent();
		}
		String retContent = sb.toString();
		retContent = retContent.replace("\r", "");
		return retContent;
	}

	// Reads the count; it counts as 0 unless the stored text marker matches the current one
	private static int readCountFile(String filename) {
		int co = 0;
		String textdata = AppSettings.defaultText;
		if (textdata == null || textdata.length() == 0)
			textdata = "aaread";
		String file = AppSettings.aaReadPath + File.separator + filename;
		File f = new File(file);
		// Without the file the count is 0. Otherwise the bytes after the int must equal the
		// current marker's bytes.
		if (f.exists()) {
			byte[] curentbytes = textdata.getBytes();
			byte[] readbytes = new byte[curentbytes.length];
			try {
				FileInputStream fSISstream = new FileInputStream(f);
				DataInputStream ss = new DataInputStream(fSISstream);
				co = ss.readInt();
				ss.readFully(readbytes);
				//
				ss.close();
				fSISstream.close();
			} catch (Exception ex) {

			}
			// check that the file holds the same text as the current one
			for (int i = 0; i < curentbytes.length; i++) {
				// Any byte that differs resets the count to 0, so a count saved under another
				// marker is ignored.
				if (curentbytes[i] != readbytes[i]) {
					co = 0;
					break;
				}
			}
		}
		return co;
	}

	
}
