/*
 * Refreshes one list entry from its book site in the background, with the activity's progress
 * dialog shown around the work. The entry's chapter URL is fetched as a book through the site
 * handler for the current top list, and the activity then reselects that index.
 */
package com.torberix.toplist;

import android.os.AsyncTask;

import com.torberix.download.booksite.PageInterface;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.readbook.ListItem;

/**
 * async to download page
 */
class UpdateItemTask extends AsyncTask{
	final TopTableActivity activity;

	private int pageIndex = 0;
	private TopItem item;;

	public UpdateItemTask(TopTableActivity activity, int pageindex) {
		super();
		this.activity=activity;
		this.pageIndex = pageindex;
		// The entry is captured when the task is built, not when it runs.
		this.item = (TopItem) this.activity.listItems.get(pageIndex);
	}


	protected Boolean loadItem(String... params) {
		try {
			if(item == null) return false;
			PageInterface pi=Sitemanager.findPageInterface(((ExpTop)activity.topget).topinfo.getSiteurl());
			if(pi==null) return false;				
			ListItem listitem=pi.createBook(item.getChapterUrl());
			// The fields map across names: subtitle becomes the chapter URL, source the update
			// time, tag the content and summary the chapter. A null book still returns true.
			if(listitem!=null){
				item.setChapterUrl(listitem.subtitle);
				item.setAuthor(listitem.author);
				item.setUpdatetime(listitem.source);
				item.setContent(listitem.tag);
				item.setChapter(listitem.summary);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	protected void onItemLoaded(Boolean result) {
		// Runs whether loading succeeded or not; the boolean result is not consulted.
		activity.progressDialog.dismiss();	
		activity.directselectTop(pageIndex);
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return loadItem();
	}

	@Override
	protected void onPostExecute(Object result) {
		onItemLoaded((Boolean) result);
	}

	@Override
	protected void onPreExecute() {
		activity.progressDialog.show();
	};
}
