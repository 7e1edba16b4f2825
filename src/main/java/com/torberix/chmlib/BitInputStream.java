/*
 * Reads a stream both as plain bytes and as a bit stream built from 16-bit little-endian words,
 * with bits taken most significant first. fillBits tops up the shared bitBuffer and bitCount pair,
 * the peek methods read the top bits without consuming them, and readBits then shifts those bits
 * out. Byte-level skipping clears that pair, so bit reads restart from the next word.
 */
package com.torberix.chmlib;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class BitInputStream extends FilterInputStream {

	public BitInputStream(InputStream in) {
		super(in);
	}

	public int readLittleEndianInt() throws IOException {
		int b1 = in.read();
		int b2 = in.read();
		int b3 = in.read();
		int b4 = in.read();
		// Bytes combine low byte first, so the bytes 01 02 03 04 give 0x04030201.
		return (b1 + (b2 << 8) + (b3 << 16) + (b4 << 24));
	}

	// Drops any buffered bits before skipping.
	public void skipBytes(int byteCount) throws IOException {
		bitBuffer = 0;
		bitCount = 0;
		super.skip(byteCount);
	}

	public void readFully(byte[] buffer, int offset, int length)
			throws IOException {
		int total = 0;
		while (total < length) {
			int count = read(buffer, offset + total, length - total);
			if (count < 0) {
				throw new EOFException();
			}
			total += count;
		}
	}

	int bitBuffer;
	int bitCount;

	static final int[] MASKS = {};

	// Loads 16-bit little-endian words into the top of the bit buffer.
	public int fillBits(int numBits) throws IOException {
		// Each word goes just below the bits still held. With bitCount 0 it is shifted left by 16
		// into the top half, and with bitCount 16 it is shifted by 0 into the lower half. At end
		// of stream the loop stops early, so the returned count can be smaller than numBits.
		while (bitCount < numBits) {
			int b1 = in.read();
			int b2 = in.read();
			if (b1 < 0 || b2 < 0) {
				break;
			}
			int word = b1 | b2 << 8;
			bitBuffer |= word << (32 - 16 - bitCount);
			bitCount += 16;
		}
		return bitCount;
	}

	public int readBits(int numBits) throws IOException {
		int bits = peekBits(numBits);
		// Consuming means shifting the read bits off the top, so the next peek starts at the
		// following bit.
		bitBuffer <<= numBits;
		bitCount -= numBits;
		return bits;
	}

	public int peekBits(int numBits) throws IOException {
		if (fillBits(numBits) < numBits) {
			throw new EOFException();
		}
		return (bitBuffer >> (32 - numBits)) & MASKS[numBits];
	}

	// Does not check that enough bits were available.
	public int peekBitsUnchecked(int numBits) throws IOException {
		fillBits(numBits);
		return (bitBuffer >> (32 - numBits)) & MASKS[numBits];
	}

	@Override
	public String toString() {
		String string = "00000000000000000000000000000000" + Long.toBinaryString(bitBuffer);
		string = string.substring(string.length() - 32);
		return string.substring(0, 8) + ' ' + string.substring(8, 16) + ' '
				+ string.substring(16, 24) + ' ' + string.substring(24, 32)
				+ ' ' + bitCount;
	}

}
