package com.torberix.lbook;

import android.content.DialogInterface;

import nl.siegmann.epublib.domain.Book;

import java.util.zip.ZipFile;

class BookImportConfirmListener implements DialogInterface.OnClickListener {

	BookImportConfirmListener(TxtExplorer explorer, ZipFile zipFile, Book book, String path) {
		this.explorer = explorer;
		this.zipFile = zipFile;
		this.book = book;
		this.path = path;
	}

	/**
	 * Save as: asks for a new name, unlike BookOverwriteListener, which imports over the same
	 * name.
	 */
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		TxtExplorer.showEpubRenameDialog(explorer, zipFile, book, path);
	}

	final TxtExplorer explorer;
	final ZipFile zipFile;
	final Book book;
	final String path;
}
