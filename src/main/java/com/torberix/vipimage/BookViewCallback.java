/*
 * Holds a CommBookView for the PopupHost callbacks and declares no methods of its own.
 */
package com.torberix.vipimage;

class BookViewCallback implements PopupHost {
	final CommBookView view;

	BookViewCallback(final CommBookView view) {
		this.view = view;
	}
}
