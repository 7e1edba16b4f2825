// Stand-in for the hu.webhejj.pdb reader library's MOBI part: the text of a PalmDOC or MOBI book (no or PalmDOC LZ77 compression).
package hu.webhejj.pdb.mobi;

import hu.webhejj.pdb.PdbFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MobiText {
	private final PdbFile pdb;

	public MobiText(PdbFile pdb) {
		this.pdb = pdb;
	}

	private static int u16(byte[] b, int i) {
		return ((b[i] & 0xff) << 8) | (b[i + 1] & 0xff);
	}

	private static int u32(byte[] b, int i) {
		return (u16(b, i) << 16) | u16(b, i + 2);
	}

	/**
	 * Size of the trailing entries the MOBI extra-data flags put after a text record's data.
	 */
	private static int trailingSize(byte[] record, int flags) {
		int size = record.length;
		int num = 0;
		for (int test = flags >> 1; test != 0; test >>= 1) {
			if ((test & 1) != 0) {
				// A size written backwards, 7 bits a byte; the byte with the high bit starts it.
				int end = size - num;
				int result = 0;
				int bits = 0;
				while (end > 0) {
					int v = record[end - 1] & 0xff;
					result |= (v & 0x7f) << bits;
					bits += 7;
					end--;
					if ((v & 0x80) != 0 || bits >= 28) {
						break;
					}
				}
				num += result;
			}
		}
		if ((flags & 1) != 0 && size - num - 1 >= 0) {
			num += (record[size - num - 1] & 0x3) + 1;
		}
		return num;
	}

	/**
	 * PalmDOC LZ77: 1-8 copy that many literal bytes, 0x00 and 0x09-0x7f are themselves,
	 * 0x80-0xbf with the next byte are an 11-bit distance and a 3-bit length (+3) back into the
	 * output, 0xc0-0xff are a space followed by the byte xor 0x80.
	 */
	static void decompress(byte[] in, int length, ByteArrayOutputStream out) {
		byte[] buf = new byte[length * 8 + 16];
		int o = 0;
		int i = 0;
		while (i < length) {
			int c = in[i++] & 0xff;
			if (o + 10 > buf.length) {
				byte[] bigger = new byte[buf.length * 2];
				System.arraycopy(buf, 0, bigger, 0, o);
				buf = bigger;
			}
			if (c >= 1 && c <= 8) {
				for (int k = 0; k < c && i < length; k++) {
					buf[o++] = in[i++];
				}
			} else if (c < 0x80) {
				buf[o++] = (byte) c;
			} else if (c >= 0xc0) {
				buf[o++] = ' ';
				buf[o++] = (byte) (c ^ 0x80);
			} else if (i < length) {
				int m = (c << 8) | (in[i++] & 0xff);
				int distance = (m >> 3) & 0x7ff;
				int count = (m & 7) + 3;
				if (distance > 0 && distance <= o) {
					for (int k = 0; k < count; k++) {
						buf[o] = buf[o - distance];
						o++;
					}
				}
			}
		}
		out.write(buf, 0, o);
	}

	public String getText() throws IOException {
		byte[] header = pdb.records[0];
		int compression = u16(header, 0);
		int recordCount = u16(header, 8);
		String encoding = "windows-1252";
		int extraFlags = 0;
		if (header.length >= 32 && "MOBI".equals(new String(header, 16, 4, "ISO-8859-1"))) {
			int mobiLength = u32(header, 20);
			if (u32(header, 28) == 65001) {
				encoding = "UTF-8";
			}
			if (mobiLength >= 0xe4 && header.length >= 0xf4) {
				extraFlags = u16(header, 0xf2);
			}
		}
		if (compression != 1 && compression != 2) {
			throw new IOException("Unsupported compression " + compression);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int r = 1; r <= recordCount && r < pdb.records.length; r++) {
			byte[] record = pdb.records[r];
			int length = record.length - trailingSize(record, extraFlags);
			if (compression == 2) {
				decompress(record, length, out);
			} else {
				out.write(record, 0, length);
			}
		}
		return new String(out.toByteArray(), encoding);
	}
}
