package com.torberix.lbook;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a text file line by line with the byte offsets of each line, for the chapter and search
 * scans. Single-byte-unit charsets (UTF-8, GBK, Big5) end lines at CR or LF bytes; UTF-16 at CR or
 * LF units, big-endian only after a FE FF mark.
 */
class TextLineScanner {

	interface LineVisitor {
		/** Returns false to stop the scan. */
		boolean onLine(String text, long start, long end);
	}

	static void scan(String path, String charset, LineVisitor visitor) throws IOException {
		boolean utf16 = charset.startsWith("UTF-16");
		InputStream in = new BufferedInputStream(new FileInputStream(path), 65536);
		try {
			GrowableByteBuffer line = new GrowableByteBuffer(4096);
			boolean bigEndian = false;
			long pos = 0;
			long start = 0;
			byte[] unit = new byte[2];
			if (utf16) {
				if (in.read(unit) < 2)
					return;
				bigEndian = (unit[0] & 0xff) == 0xfe && (unit[1] & 0xff) == 0xff;
				pos = 2;
				if (!bigEndian && !((unit[0] & 0xff) == 0xff && (unit[1] & 0xff) == 0xfe)) {
					line.append(unit[0]);
					line.append(unit[1]);
					start = 0;
				} else {
					start = 2;
				}
				charset = bigEndian ? "UTF-16BE" : "UTF-16LE";
			}
			int step = utf16 ? 2 : 1;
			while (true) {
				int c;
				if (utf16) {
					int n = in.read(unit);
					if (n == 1)
						n = in.read(unit, 1, 1) + 1;
					if (n < 2)
						break;
					c = bigEndian ? ((unit[0] & 0xff) << 8 | (unit[1] & 0xff))
							: ((unit[1] & 0xff) << 8 | (unit[0] & 0xff));
				} else {
					c = in.read();
					if (c < 0)
						break;
					unit[0] = (byte) c;
				}
				if (c == 10 || c == 13) {
					if (line.count > 0 && !visitor.onLine(line.decode(charset), start, pos))
						return;
					line.count = 0;
					start = pos + step;
				} else {
					line.append(unit[0]);
					if (utf16)
						line.append(unit[1]);
				}
				pos += step;
			}
			if (line.count > 0)
				visitor.onLine(line.decode(charset), start, pos);
			line.release();
		} finally {
			in.close();
		}
	}
}
