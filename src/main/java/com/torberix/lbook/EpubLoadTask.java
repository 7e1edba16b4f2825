/*
 * Parses an EPUB file in an AsyncTask and starts its import. onPreExecute posts code 0 with a
 * progress text. doInBackground opens the file as a ZipFile, kept in a field for the later import,
 * and also reads it as a stream through epublib's EpubReader with UTF-8 encoding. onPostExecute
 * posts code 4, then shows showEpubChoiceDialog when a book folder named after the title exists,
 * or otherwise imports at once.
 */
package com.torberix.lbook;

import android.os.AsyncTask;

import com.torberix.AareadApp;
import com.torberix.download.BookFileUtil;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.epub.EpubReader;
import com.aareades.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.zip.ZipFile;

class EpubLoadTask extends AsyncTask {

	EpubLoadTask(TxtExplorer explorer) {
		this.explorer = explorer;
	}

	protected Book parseEpub(String pathUrl[]) {
		Book book = null;
		try {
			EpubReader reader = new EpubReader();
			// The ZipFile stays open after parsing, because it is handed on with the book to the
			// dialog or import call.
			zipFile = new ZipFile(new File(pathUrl[0]));
			java.io.FileInputStream in = new java.io.FileInputStream(pathUrl[0]);
			try {
				// If opening or reading fails, book stays null and onEpubParsed does nothing
				// beyond posting code 4.
				book = reader.readEpub(in, "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
		return book;
	}

	protected void onEpubParsed(Book book) {
		TxtExplorer.postMessage(explorer, 4, "");
		if (book != null)
			try {
				String name = book.getTitle();
				if (BookFileUtil.hasBookDir(name))
					TxtExplorer.showEpubChoiceDialog(explorer, zipFile, book, name);
				else
					TxtExplorer.importEpub(explorer, zipFile, book, name);
			} catch (Exception s) {
				ThrowableExtension.printStackTrace(s);
				TxtExplorer.postMessage(explorer, 4, "");
			}
	}

	protected Object doInBackground(Object aobj[]) {
		return parseEpub(new String[] { (String) aobj[0] });
	}

	protected void onCancelled() {
		TxtExplorer.postMessage(explorer, 4, "");
	}

	protected void onPostExecute(Object obj) {
		onEpubParsed((Book) obj);
	}

	protected void onPreExecute() {
		TxtExplorer.postMessage(explorer, 0, AareadApp.getResourceText(R.string.mo));
	}

	private ZipFile zipFile;
	final TxtExplorer explorer;
}
