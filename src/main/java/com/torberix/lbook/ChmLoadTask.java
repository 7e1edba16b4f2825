/*
 * Opens a CHM file in an AsyncTask. onPreExecute posts code 0 with a progress text, and
 * doInBackground builds and loads a ChmBook from the first argument. onPostExecute posts code 4,
 * then asks via showChmChoiceDialog when a book folder with that name already exists, or otherwise
 * goes straight to processChm.
 */
package com.torberix.lbook;

import android.os.AsyncTask;

import com.torberix.AareadApp;
import com.torberix.chmlib.ChmBook;
import com.torberix.download.BookFileUtil;
import com.aareades.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

class ChmLoadTask extends AsyncTask {

	ChmLoadTask(TxtExplorer explorer) {
		this.explorer = explorer;
	}

	protected ChmBook loadChm(String pathUrl[]) {
		ChmBook chmFile = null;
		try {
			// Any failure while constructing or loading yields null, and onChmLoaded then only
			// posts code 4.
			chmFile = new ChmBook(pathUrl[0]);
			chmFile.load();
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
			chmFile = null;
		}
		return chmFile;
	}

	protected void onChmLoaded(ChmBook book) {
		TxtExplorer.postMessage(explorer, 4, "");
		if (book != null)
			try {
				String name = book.getName();
				if (BookFileUtil.hasBookDir(name))
					TxtExplorer.showChmChoiceDialog(explorer, book, name);
				else
					TxtExplorer.processChm(explorer, book, name);
			} catch (Exception s) {
				ThrowableExtension.printStackTrace(s);
				TxtExplorer.postMessage(explorer, 4, "");
			}
	}

	protected Object doInBackground(Object aobj[]) {
		// Only the first argument is used, and it must be a String path.
		return loadChm(new String[] { (String) aobj[0] });
	}

	protected void onCancelled() {
		TxtExplorer.postMessage(explorer, 4, "");
	}

	protected void onPostExecute(Object obj) {
		onChmLoaded((ChmBook) obj);
	}

	protected void onPreExecute() {
		TxtExplorer.postMessage(explorer, 0, AareadApp.getResourceText(R.string.mo));
	}

	final TxtExplorer explorer;
}
