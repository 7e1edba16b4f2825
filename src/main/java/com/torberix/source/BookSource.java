/*
 * Parses a UMD book held wholly in memory. open() walks the file once, lets each '#' segment name
 * the owner of the '$' block after it, fills the header and the chapter offset and title tables,
 * and inflates or collects the content blocks. Once open() has run, the chapter methods serve text
 * slices or pictures by index, and saveChapters writes them out as numbered files. The text and
 * image buffers only grow, so each object reads one file.
 */
package com.torberix.source;

import com.torberix.AareadApp;
import com.torberix.download.BookFileUtil;
import com.torberix.download.booksite.HandleCallback;
import com.torberix.readbook.ChapterItem;
import com.aareades.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.Inflater;

/**
 * A UMD e-book. open() reads the file: '#' segments (id, flag, length) carry the header fields,
 * and '$' blocks (check, length) carry the data of the segment before them. Unclaimed blocks are
 * the content: zlib chunks of UTF-16LE text (type 1) or one image each (type 2).
 */
public class BookSource {

	/**
	 * Book metadata filled by open(); type defaults to 1, so a file with no type segment is
	 * treated as text.
	 */
	public static class Header {
		public String title = "";
		public String author = "";
		public int type = 1;
		public String year = "";
		public String month = "";
		public String day = "";
		public byte[] cover;

		public String getDate() {
			return year + "-" + month + "-" + day;
		}
	}

	public Header header = new Header();
	private int[] chapterOffsets = new int[0];
	private ArrayList titles = new ArrayList();
	/**
	 * Decompressed UTF-16LE bytes of all text blocks in file order; chapter offsets index into
	 * these bytes.
	 */
	private ByteArrayOutputStream text = new ByteArrayOutputStream();
	private ArrayList images = new ArrayList();
	/**
	 * Decoded text of a type 1 book, set at the end of open(); it stays null for picture books.
	 */
	private String content;

	public BookSource() {
	}

	public void open(String path) throws IOException {
		File f = new File(path);
		byte[] data = new byte[(int) f.length()];
		FileInputStream in = new FileInputStream(f);
		try {
			int n = 0;
			// read() may return fewer bytes than asked, so the loop runs until the array is full
			// or the stream ends.
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0)
					break;
				n += r;
			}
		} finally {
			in.close();
		}
		if (data.length < 4 || readInt(data, 0) != 0xde9a9b89)
			throw new IOException("not an umd file");
		int pos = 4;
		// Id of the last '#' segment, which owns the next '$' block; after a block it drops back
		// to 0, so later blocks count as content.
		int owner = 0;
		while (pos < data.length) {
			if (data[pos] == '#') {
				owner = readShort(data, pos + 1);
				// The length byte counts the whole segment, including its five header bytes ('#',
				// two id bytes, flag, length), so the body is len - 5.
				int len = data[pos + 4] & 0xff;
				readSegment(owner, data, pos + 5, len - 5);
				pos += len;
			} else if (data[pos] == '$') {
				// The four-byte length at pos + 5 includes the nine header bytes; for example, len
				// 109 gives a 100-byte body starting at pos + 9.
				int len = readInt(data, pos + 5);
				readBlock(owner, data, pos + 9, len - 9);
				owner = 0;
				pos += len;
			} else {
				// Any other byte ends parsing and keeps what was read so far.
				break;
			}
		}
		if (header.type == 1)
			content = text.toString("UTF-16LE").replace('\u2029', '\n');
	}

	private void readSegment(int id, byte[] data, int start, int len) throws IOException {
		switch (id) {
		case 1:
			// The type is one raw byte, 1 for text and 2 for pictures; readBlock tests it, so this
			// segment must come before the content blocks.
			header.type = data[start];
			break;
		case 2:
			header.title = new String(data, start, len, "UTF-16LE");
			break;
		case 3:
			header.author = new String(data, start, len, "UTF-16LE");
			break;
		case 4:
			header.year = new String(data, start, len, "UTF-16LE");
			break;
		case 5:
			header.month = new String(data, start, len, "UTF-16LE");
			break;
		case 6:
			header.day = new String(data, start, len, "UTF-16LE");
			break;
		}
	}

	private void readBlock(int owner, byte[] data, int start, int len) throws IOException {
		if (owner == 0x83) {
			// Each offset is a four-byte little-endian int; a remainder of fewer than four bytes
			// is dropped.
			chapterOffsets = new int[len / 4];
			for (int i = 0; i < chapterOffsets.length; i++)
				chapterOffsets[i] = readInt(data, start + i * 4);
		} else if (owner == 0x84) {
			// Titles are packed as a length byte followed by that many bytes of UTF-16LE; for
			// example, length 4 is two characters, and the next title starts five bytes on.
			for (int p = start; p < start + len; p += 1 + (data[p] & 0xff))
				titles.add(new String(data, p + 1, data[p] & 0xff, "UTF-16LE"));
		} else if (owner == 0x82) {
			header.cover = new byte[len];
			System.arraycopy(data, start, header.cover, 0, len);
		} else if (owner == 0x81 || owner == 0x87) {
			// block index and page offsets: not needed to read the book
		} else if (header.type == 2) {
			byte[] image = new byte[len];
			System.arraycopy(data, start, image, 0, len);
			images.add(image);
		} else {
			// Each text block is its own zlib stream, inflated in 32 KB steps and appended to
			// text.
			Inflater inflater = new Inflater();
			inflater.setInput(data, start, len);
			byte[] buf = new byte[32768];
			try {
				while (!inflater.finished()) {
					int n = inflater.inflate(buf);
					// Without this stop, a truncated stream that yields nothing while it waits for
					// input or a dictionary would loop forever.
					if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
						break;
					text.write(buf, 0, n);
				}
			} catch (java.util.zip.DataFormatException ex) {
				// Corrupt zlib data surfaces as the IOException of open().
				throw new IOException(ex.getMessage());
			} finally {
				inflater.end();
			}
		}
	}

	/**
	 * Text books count chapters; comic books count pictures.
	 */
	public int getChapterCount() {
		return header.type == 2 ? images.size() : chapterOffsets.length;
	}

	public String getChapterTitle(int index) {
		if (header.type == 2) {
			// a comic chapter title belongs to the picture it starts at
			for (int i = 0; i < chapterOffsets.length && i < titles.size(); i++)
				if (chapterOffsets[i] == index)
					return (String) titles.get(i);
			return "";
		}
		// Text chapters pair titles with offsets by index; an index past the titles gives "".
		return index < titles.size() ? (String) titles.get(index) : "";
	}

	/**
	 * For type 2 this returns the stored picture bytes; for text it re-encodes the chapter slice
	 * as UTF-8.
	 */
	public byte[] getChapterData(int index) {
		if (header.type == 2)
			return (byte[]) images.get(index);
		try {
			return getChapterText(index).getBytes("UTF-8");
		} catch (IOException ex) {
			return null;
		}
	}

	private String getChapterText(int index) {
		// offsets count bytes of the UTF-16LE text, two to a character
		int start = Math.min(chapterOffsets[index] / 2, content.length());
		// Offsets {0, 200, 500} give chapter 1 the characters 100 to 250; the last chapter runs to
		// the end, and the clamps keep start ≤ end within content.
		int end = index + 1 < chapterOffsets.length ? chapterOffsets[index + 1] / 2 : content.length();
		return content.substring(start, Math.max(start, Math.min(end, content.length())));
	}

	/**
	 * Writes each text chapter to dir as "n.txt" (n from 1) and adds it to chapters.
	 */
	public void saveChapters(HandleCallback callback, ArrayList chapters, String dir) {
		// Cancel is checked before each chapter, so a cancelled save keeps the chapters already
		// added to the list.
		int count = getChapterCount();
		for (int i = 0; i < count; i++) {
			if (callback != null && callback.iscancle())
				return;
			ChapterItem zc = new ChapterItem();
			zc.name = getChapterTitle(i);
			if (zc.name == null || zc.name.trim().length() == 0)
				zc.name = AareadApp.getResourceText(R.string.mh) + (i + 1);
			// dir is joined without a separator, so it must already end with one.
			BookFileUtil.writeNativeFile(getChapterText(i), dir + (i + 1) + ".txt");
			zc.addPage((i + 1) + ".txt");
			chapters.add(zc);
			if (callback != null)
				callback.sendAction(AareadApp.getResourceText(R.string.mk) + "[" + (i + 1) + "/" + count + "]");
		}
	}

	/**
	 * Little-endian: bytes 01 02 give 0x0201.
	 */
	private static int readShort(byte[] b, int p) {
		return (b[p] & 0xff) | (b[p + 1] & 0xff) << 8;
	}

	private static int readInt(byte[] b, int p) {
		return (b[p] & 0xff) | (b[p + 1] & 0xff) << 8 | (b[p + 2] & 0xff) << 16 | (b[p + 3] & 0xff) << 24;
	}
}
