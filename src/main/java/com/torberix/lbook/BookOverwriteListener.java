/*
 * Dialog button handler that cancels the dialog and calls TxtExplorer.importEpub. It passes the
 * stored path string as the book name, so no name is typed in.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

import nl.siegmann.epublib.domain.Book;

import java.util.zip.ZipFile;

class BookOverwriteListener implements DialogInterface.OnClickListener {

	BookOverwriteListener(TxtExplorer explorer, ZipFile zipFile, Book book, String path) {
		this.explorer = explorer;
		this.zipFile = zipFile;
		this.book = book;
		this.path = path;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		TxtExplorer.importEpub(explorer, zipFile, book, path);
	}

	final TxtExplorer explorer;
	final ZipFile zipFile;
	final Book book;
	final String path;
}
