/*
 * Handles the confirm button of a text-input dialog for an EPUB. It cancels the dialog, reads the
 * typed text as the book name, and imports the zip and parsed book under that name through
 * TxtExplorer.importEpub.
 */
package com.torberix.lbook;

import android.content.DialogInterface;
import android.widget.EditText;

import nl.siegmann.epublib.domain.Book;

import java.util.zip.ZipFile;

class BookInputListener implements DialogInterface.OnClickListener {

	BookInputListener(TxtExplorer explorer, EditText input, ZipFile zipFile, Book book) {
		this.explorer = explorer;
		this.input = input;
		this.zipFile = zipFile;
		this.book = book;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		// The text is passed on as typed, so an empty entry reaches importEpub unchanged.
		String bookName = input.getText().toString();
		TxtExplorer.importEpub(explorer, zipFile, book, bookName);
	}

	final TxtExplorer explorer;
	final EditText input;
	final ZipFile zipFile;
	final Book book;
}
