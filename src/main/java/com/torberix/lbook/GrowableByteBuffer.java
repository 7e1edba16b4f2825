/*
 * Collects bytes in an array that grows when full, then decodes the first count bytes as one
 * string.
 */
package com.torberix.lbook;

import java.io.UnsupportedEncodingException;

public class GrowableByteBuffer {
	protected byte[] data;

	protected int count;

	private void ensureCapacity(int moreCapacity) {
		if (count + moreCapacity > data.length) {
			// The new array is twice the needed size; for example, count 32 plus one byte gives 66
			// bytes.
			byte[] newData = new byte[(count + moreCapacity) * 2];
			System.arraycopy(data, 0, newData, 0, count);
			data = newData;
		}
	}

	public String decode(String charsetName)
			throws UnsupportedEncodingException {
		return new String(data, 0, count, charsetName);
	}

	public GrowableByteBuffer() {
		data = new byte[32];
	}

	public GrowableByteBuffer(int initialSize) {
		if (initialSize < 0) {
			throw new IllegalArgumentException("size < 0");
		}
		data = new byte[initialSize];
	}

	public void release() {
		data = null;
	}

	public synchronized void append(byte elem) {
		if (count == data.length) {
			ensureCapacity(1);
		}
		data[count++] = elem;
	}

	@Override
	public String toString() {
		// Uses the platform default charset; TextReader falls back to this when the named charset
		// is unsupported.
		return new String(data, 0, count);
	}
}
