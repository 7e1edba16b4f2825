package com.torberix.lbook;

import android.content.DialogInterface;

import com.torberix.epublib.domain.Book;

import java.util.zip.ZipFile;

class BookImportConfirmListener implements DialogInterface.OnClickListener {

	BookImportConfirmListener(TxtExplorer explorer, ZipFile zipFile, Book book, String path) {
		this.explorer = explorer;
		this.zipFile = zipFile;
		this.book = book;
		this.path = path;
	}

	/**
	 * Goes through startEpubImport, unlike BookOverwriteListener, which calls importEpub directly
	 * with the same arguments.
	 */
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		TxtExplorer.startEpubImport(explorer, zipFile, book, path);
	}

	final TxtExplorer explorer;
	final ZipFile zipFile;
	final Book book;
	final String path;
}
