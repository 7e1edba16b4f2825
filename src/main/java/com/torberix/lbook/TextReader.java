/*
 * Reads a text file line by line from a read-only memory map of the whole file, forward with
 * readLine and backward with movePrevLine. The constructor picks the charset: a universal detector
 * first, then CharsetDetector, then UTF-8. The flags set at that point decide how lines are split:
 * single bytes for most charsets, two-byte units for UTF-16. The map's position is the one cursor
 * that seek, getPosition, readLine and the movers share.
 */
package com.torberix.lbook;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import org.mozilla.universalchardet.UniversalDetector;

import com.torberix.util.Logger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class TextReader {
	public boolean isUtf8 = true;
	public boolean isDoubleByte = false;
	public boolean isBig5 = false;
	private String charset = "UTF-8";
	private MappedByteBuffer buffer = null;
	private long fileLength = 0;
	ByteBuffer scratchBuffer = ByteBuffer.allocate(8);
	byte[] pairBuffer = new byte[2];
	final char spaceChar = ' ';
	final char ideographicSpace = (char) 0x3000;
	private FileChannel channel;

	public TextReader(String path, String mode) {
		try {
			channel = new RandomAccessFile(path, mode).getChannel();
			fileLength = channel.size();
			buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0L, fileLength);
			// 探测编码--先试用通用探测
			detectCharset(path);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	private void detectCharset(String path) {
		// 先用通用探测，再用备用的
		try (FileInputStream fis = new FileInputStream(path)) {
			byte[] buf = new byte[4096];
			UniversalDetector detector = new UniversalDetector(null);
			int nread;
			int i = 0;
			// Stops at end of file, when the detector is done, or after ten chunks, so at most
			// 40960 bytes are examined.
			while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
				detector.handleData(buf, 0, nread);
				i++;
				if (i >= 10)// 循环10次
					break;
			}
			detector.dataEnd();
			String encoding = detector.getDetectedCharset();
			// A null result hands detection to the fallback below.
			charset = encoding != null ? encoding : null;
			detector.reset();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		// 通用探测失败，再用基于Observer的探测法
		if (charset == null) {
			detectCharsetFallback(path);
		}
		if (charset == null)
			charset = "UTF-8";
		// "ASCII" from the fallback, "US-ASCII" from the detector: read as UTF-8
		if (charset.endsWith("ASCII"))
			charset = "UTF-8";
		// Only the exact name "UTF-8" sets isUtf8; for example, "UTF-16LE" clears it.
		if (charset.equals("UTF-8")) {
			isUtf8 = true;
			isBig5 = false;
		} else
			isUtf8 = false;
		// 判断双字节
		if (charset.startsWith("GB")) {
			isDoubleByte = true;
			isBig5 = false;
		} else if (charset.startsWith("BIG5")) {
			isDoubleByte = true;
			isBig5 = true;
		} else {
			isDoubleByte = false;
			isBig5 = false;
		}
		Logger.logWithTag("yywview", "txt encoder=" + charset);
	}

	/**
	 * Keeps CharsetDetector's result when it has one, replacing any name starting with "windows"
	 * by "UTF-16LE".
	 */
	private void detectCharsetFallback(String path) {
		try {
			// 判断编码
			CharsetDetector ch = new CharsetDetector();
			String encoding = ch.detectCharset(new File(path));
			if (encoding != null) {
				charset = encoding;
				if (charset.startsWith("windows")) {
					charset = "UTF-16LE";
				}
				if (charset.equals("UTF-8"))
					isUtf8 = true;
				else
					isUtf8 = false;
				// 判断双字节
				if (charset.startsWith("GB"))
					isDoubleByte = true;
				else
					isDoubleByte = false;
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Collects bytes from the cursor up to the next CR or LF, skipping breaks met before any
	 * content, and leaves the cursor just past the break. Returns null at end of file and an empty
	 * string if only breaks remain. For example, "\r\nab\r\n" read from 0 gives "ab" with the
	 * cursor at 5.
	 */
	private String decodeSingleByteLine(String encode) {
		long p = getPosition();
		if (p == fileLength)
			return null;
		GrowableByteBuffer b = new GrowableByteBuffer(4096);
		byte[] t = new byte[1];
		for (; p < fileLength; p++) {
			t[0] = buffer.get();
			int next = t[0] & 0xFF;
			if (next == 13 || next == 10) {
				// skip line breaks before the line starts, stop at the first one after it
				if (b.count == 0)
					continue;
				break;
			}
			try {
				b.append(t[0]);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		try {
			return b.decode(encode);
		} catch (UnsupportedEncodingException e) {
			ThrowableExtension.printStackTrace(e);
			return b.toString();
		} finally {
			b.release();
		}
	}

	/**
	 * UTF-16 form of the single-byte reader: it steps in two-byte units, and a unit is a break
	 * when one byte is CR or LF and the other is 0.
	 */
	private String decodeDoubleByteLine(String encode) {
		long p = getPosition();
		if (p == fileLength)
			return null;
		GrowableByteBuffer b = new GrowableByteBuffer(4096);
		byte[] t = new byte[2];
		for (; p < fileLength; p += 2) {
			buffer.get(t);
			int next0 = t[0] & 0xff;
			int next1 = t[1] & 0xff;
			// a two-byte carriage return or line feed in either byte order
			if ((next0 + next1 == 13 && (next0 == 13 || next1 == 13))
					|| (next0 + next1 == 10 && (next0 == 10 || next1 == 10))) {
				if (b.count == 0)
					continue;
				break;
			}
			try {
				b.append(t[0]);
				b.append(t[1]);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		try {
			return b.decode(encode);
		} catch (UnsupportedEncodingException e) {
			ThrowableExtension.printStackTrace(e);
			return b.toString();
		} finally {
			b.release();
		}
	}

	public void close() {
		try {
			buffer.clear();
			channel.close();
			channel = null;
			buffer = null;
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Buffer positions are int, and a position past the limit throws.
	 */
	public void seek(long pos) {
		buffer.position((int) pos);
	}

	public long length() {
		return fileLength;
	}

	public long getPosition() {
		return buffer.position();
	}

	public int readUnsignedByte() {
		return (int) buffer.get() & 0xff;
	}

	/**
	 * UTF-16 is realigned to an even offset and stepped back in pairs, while other charsets step
	 * back byte by byte. Exceptions are only logged.
	 */
	public void movePrevLine() {
		try {
			if (isUtf8) {
				movePrevLineSingleByte();
			} else {
				if (!isDoubleByte && charset.startsWith("UTF-16")) {
					long p = getPosition();
					if (p % 2 != 0) {
						// 如果停在奇数位，倒回一个字节
						seek(p - 1);
					}
					movePrevLineDoubleByte();
				} else {
					movePrevLineSingleByte();
				}
			}
		} catch (Exception e) {
			com.torberix.util.Logger.logInfo(e.getMessage());
		}
	}

	/**
	 * Walks back in two-byte steps over the CR/LF pairs before the cursor. It stops two bytes past
	 * the first non-CR/LF pair found before them, or at 0.
	 */
	public void movePrevLineDoubleByte() {
		long p = getPosition();
		if (p == 0)
			return;
		boolean r = false;
		byte[] t = new byte[2];
		for (p -= 2; p >= 0; p -= 2) {
			if (p <= 0) {
				seek(0);
				return;
			}
			seek(p);
			buffer.get(t);
			int next0 = t[0] & 0xff;
			int next1 = t[1] & 0xff;
			if ((next0 + next1 == 13 && (next0 == 13 || next1 == 13))
					|| (next0 + next1 == 10 && (next0 == 10 || next1 == 10)))
				r = true;
			else if (r)
				return;
		}
	}

	/**
	 * Walks back until it has passed at least one CR or LF byte and then reads another byte,
	 * leaving the cursor just after that byte, or at 0. For example, in "ab\r\ncd" from 6 it
	 * passes d, c and the break, then reads b and ends at 2.
	 */
	public void movePrevLineSingleByte() {
		long p = getPosition();
		if (p == 0)
			return;
		boolean r = false;
		for (p--; p >= 0; p--) {
			seek(p);
			if (p == 0)
				return;
			int ch = readUnsignedByte();
			if (ch == 13 || ch == 10) {
				r = true;
			}
			else if (r) {
				return;
			}
		}
	}

	/**
	 * Chooses the decoder from the detection flags: GB charsets are decoded as gbk, and UTF-16 is
	 * first realigned to an even offset. Any exception yields null, the same as end of file.
	 */
	public String readLine() {
		String ret = null;
		try {
			if (isUtf8) {
				ret = decodeSingleByteLine("utf-8");
			} else {
				if (isDoubleByte) {
					if (isBig5) {
						ret = decodeSingleByteLine(charset);
					} else {
						ret = decodeSingleByteLine("gbk");
					}
				} else if (!charset.startsWith("UTF-16")) {
					ret = decodeSingleByteLine(charset);
				} else {
					long p = getPosition();
					if (p % 2 != 0) {
						// 如果停在奇数位，倒回一个字节
						seek(p - 1);
					}
					ret = decodeDoubleByteLine(charset);
				}
			}
		} catch (Exception e) {

		}
		return ret;
	}
}
