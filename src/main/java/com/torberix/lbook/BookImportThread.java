/*
 * Runs an import off the UI thread. It posts code 0 with a progress text, then unzips the book at
 * path into the AppSettings.aaReadPath directory. It then posts code 1 with an empty string,
 * whether unzipping returned or threw.
 */
package com.torberix.lbook;

import com.torberix.AareadApp;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;

class BookImportThread extends Thread {

	public BookImportThread(BookImportExplorer explorer, String path) {
		this.explorer = explorer;
		this.path = path;
	}

	public void run() {
		try {
			BookImportExplorer.sendHandlerMessage(explorer, 0, AareadApp.getResourceText(R.string.sr));
			explorer.unzipBook(AppSettings.aaReadPath + File.separator, path);
			BookImportExplorer.sendHandlerMessage(explorer, 1, "");
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
			BookImportExplorer.sendHandlerMessage(explorer, 1, "");
		}
	}

	final BookImportExplorer explorer;
	private String path;
}
