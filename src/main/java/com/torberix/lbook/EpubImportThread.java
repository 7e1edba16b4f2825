/*
 * Imports a parsed EPUB on a background thread. It posts code 0 with a progress text, then runs
 * TxtExplorer.doEpubImport with the zip, book, book id and task. It then posts code 1 with the
 * book id, and that same code 1 is posted after any Exception, so one completion message follows
 * either way.
 */
package com.torberix.lbook;

import com.torberix.AareadApp;
import com.torberix.download.BookDownloadTask;
import nl.siegmann.epublib.domain.Book;
import com.aareades.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.zip.ZipFile;

class EpubImportThread extends Thread
{

	public EpubImportThread(TxtExplorer explorer, ZipFile zipFile, Book book, String bookId, BookDownloadTask task)
	{
		this.explorer = explorer;
		this.zipFile = zipFile;
		this.book = book;
		this.bookId = bookId;
		this.task = task;
	}

	public void run()
	{
		try
		{
			TxtExplorer.postMessage(explorer, 0, AareadApp.getResourceText(R.string.mm));
			TxtExplorer.doEpubImport(explorer, zipFile, book, bookId, task);
			// The zip is closed here on success, and in the catch path on error.
			zipFile.close();
			TxtExplorer.postMessage(explorer, 1, bookId);
		}
		catch (Exception ex)
		{
			ThrowableExtension.printStackTrace(ex);
			// A failure while closing the zip is only logged, so the completion message below is
			// still posted.
			try
			{
				zipFile.close();
			}
			catch (Exception closeEx)
			{
				ThrowableExtension.printStackTrace(closeEx);
			}
			TxtExplorer.postMessage(explorer, 1, bookId);
		}
	}

	final TxtExplorer explorer;
	private ZipFile zipFile;
	private Book book;
	private String bookId;
	private BookDownloadTask task;
}
