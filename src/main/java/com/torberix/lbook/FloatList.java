package com.torberix.lbook;

/**
 * A fast, basic growable array of floats.
 * 
 */

public class FloatList {

	/**
	 * Elements of this FloatList
	 */
	protected float[] data;

	/**
	 * Size of this FloatList. This is also the next available index.
	 */
	protected int size;

	/**
	 * Grows to twice the required size, e.g. size 32 plus 1 gives 66.
	 */
	private void ensureCapacity(int moreCapacity) {
		if (size + moreCapacity > data.length) {
			float[] newData = new float[(size + moreCapacity) * 2];
			System.arraycopy(data, 0, newData, 0, size);
			data = newData;
		}
	}

	/**
	 * Constructs a new {@code FloatList} of initial size 32.
	 */
	public FloatList() {
		data = new float[32];
	}

	/**
	 * Constructs a new {@code FloatList} of size {@code initialSize}.
	 * 
	 * @param initialSize
	 *            size of the new {@code FloatList}.
	 * @throws IllegalArgumentException
	 *             if {@code initialSize < 0}.
	 */
	public FloatList(int initialSize) {
		if (initialSize < 0) {
			throw new IllegalArgumentException("size < 0");
		}
		data = new float[initialSize];
	}

	public void release() {
		// After release, add and removeLast throw because data is null.
		data = null;
	}

	/**
	 * Adds the specified value at the end of this {@code FloatList}.
	 * 
	 * @param elem
	 *            the value to add.
	 */
	public synchronized void add(float elem) {
		if (size == data.length) {
			ensureCapacity(1);
		}
		data[size++] = elem;
	}

	/**
	 * Removes all elements from this {@code FloatList}, leaving it empty.
	 * 
	 * @see #size()
	 */
	public synchronized void clear() {
		// Keeps the array, so capacity and old values remain.
		size = 0;
	}

	/**
	 * Returns the number of elements in this {@code FloatList}.
	 * 
	 * @return the number of elements in this {@code FloatList}.
	 */
	public int size() {
		return size;
	}

	public synchronized float[] getArray() {
		// Returns the backing array itself. Only the first size() entries are valid, and a later
		// add may replace this array with a new one.
		return this.data;
	}

	/**
	 * Removes the last element of this {@code FloatList}, if there is one.
	 */
	public synchronized void removeLast() {
		if (size > 0)
			size--;
	}
}
