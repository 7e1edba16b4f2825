/*
 * Downloads or imports a book source on a background thread. It posts code 0 with a progress text,
 * then hands the source, book id and download task to TxtExplorer.downloadByType. Afterwards it
 * posts code 1 with the book id, whether that call returned or threw.
 */
package com.torberix.lbook;

import com.torberix.AareadApp;
import com.torberix.download.BookDownloadTask;
import com.torberix.source.BookSource;
import com.aareades.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

class ChmImportThread extends Thread {

	public ChmImportThread(TxtExplorer explorer, BookSource item, String bookid, BookDownloadTask task) {
		this.explorer = explorer;
		this.item = item;
		bookId = bookid;
		this.task = task;
	}

	public void run() {
		try {
			TxtExplorer.postMessage(explorer, 0,
					AareadApp.getResourceText(R.string.mg));
			TxtExplorer.downloadByType(explorer, item, bookId, task);
			TxtExplorer.postMessage(explorer, 1, bookId);
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
			TxtExplorer.postMessage(explorer, 1, bookId);
		}
	}

	final TxtExplorer explorer;
	private BookSource item;
	private String bookId;
	private BookDownloadTask task;
}
