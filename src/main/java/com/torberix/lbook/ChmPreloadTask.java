/*
 * Runs TxtExplorer.importPdbFile on the path given as the first argument inside an AsyncTask. It
 * posts code 0 with a progress text before the work, and code 4 after it or on cancellation. The
 * background result is always null, and errors are only logged.
 */
package com.torberix.lbook;

import android.os.AsyncTask;

import com.torberix.AareadApp;
import com.torberix.chmlib.ChmBook;
import com.aareades.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

class ChmPreloadTask extends AsyncTask {

	ChmPreloadTask(TxtExplorer explorer) {
		this.explorer = explorer;
	}

	protected ChmBook preloadChm(String pathUrl[])
	{
		try
		{
			explorer.importPdbFile(pathUrl[0]);
		}
		catch (Exception ex)
		{
			ThrowableExtension.printStackTrace(ex);
		}
		return null;
	}

	protected void onPreloadDone(ChmBook book)
	{
		TxtExplorer.postMessage(explorer, 4, "");
	}

	protected Object doInBackground(Object aobj[])
	{
		return preloadChm(new String[] { (String) aobj[0] });
	}

	protected void onCancelled()
	{
		TxtExplorer.postMessage(explorer, 4, "");
	}

	protected void onPostExecute(Object obj)
	{
		onPreloadDone((ChmBook) obj);
	}

	protected void onPreExecute()
	{
		TxtExplorer.postMessage(explorer, 0, AareadApp.getResourceText(R.string.mo));
	}

	final TxtExplorer explorer;
}
