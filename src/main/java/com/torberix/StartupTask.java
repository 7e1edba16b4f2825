package com.torberix;

import android.os.AsyncTask;

/**
 * Runs MainActivity.initApp off the main thread, then opens the main screen.
 */
class StartupTask extends AsyncTask<Void, Void, Void> {
	final MainActivity activity;

	StartupTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		this.activity.initApp();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		this.activity.openLoginActivity();
	}
}
