/*
 * Clears the cached downloader's chapters on a background thread, clamps selectedIndex to the
 * chapter range, and then calls loadChapters on the UI thread.
 */
package com.torberix.download;

import android.os.AsyncTask;

class LoadChaptersTask extends AsyncTask<String, Integer, String>
{
	final BookDetailDialog owner;
	
	LoadChaptersTask(BookDetailDialog owner)
	{
		this.owner = owner;
	}
	
    @Override
    protected String doInBackground(String... params)
    {
    	this.owner.cachedDownloader.clearChapters();
    	this.owner.selectedIndex = this.owner.cachedDownloader.getBookInfo().currentchapter;
		// keep the current chapter index inside the chapter list
		{
			int K = this.owner.cachedDownloader.getChapters().size();
			if(this.owner.selectedIndex >= K) this.owner.selectedIndex = K - 1;
		}
		// With an empty list, the first clamp gives K-1 = -1, so this check raises it to 0.
		if(this.owner.selectedIndex < 0) this.owner.selectedIndex = 0;

        return "";
    }

    @Override
    protected void onPostExecute(String result)
    {
    	this.owner.loadChapters();
    }
}
