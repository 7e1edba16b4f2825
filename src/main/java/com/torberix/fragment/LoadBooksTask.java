/*
 * Runnable wrapper so the book list fragment loads its items from storage.
 */
package com.torberix.fragment;

class LoadBooksTask implements Runnable {
	final BooklistFragement fragment;

	LoadBooksTask(BooklistFragement fragment) {
		this.fragment = fragment;
	}

	public void run() {
		fragment.loadItemsFromStore();
	}
}
