/*
 * Loads the activity's next page off the UI thread, then closes the activity's message on the UI
 * thread once loading ends.
 */
package com.torberix.toplist;

import android.os.AsyncTask;

/**
 * async to download page
 */
class OpenPageTask extends AsyncTask{
	final TopTableActivity activity;

	OpenPageTask(TopTableActivity activity) {
		super();
		this.activity=activity;
	}

	protected String openNextPage(String... params) {
		try {
			// A false return or any exception marks that no further page exists; the result string
			// is always empty and goes unused.
			if (!activity.openPage())
				activity.havenext = false;
		} catch (Exception e) {
			activity.havenext = false;
		}

		return "";
	}

	protected void onOpenFinished(String result) {
		activity.closeMsg();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return openNextPage((String[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onOpenFinished((String) result);
	}

	@Override
	protected void onPreExecute() {
	}
}
