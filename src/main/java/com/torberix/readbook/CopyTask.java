/*
 * Runs BookMover.copyBook off the UI thread, then sets the auto-update flag and posts message id
 * 1, which ProgressHandler handles by closing the progress dialog and finishing the activity.
 */
package com.torberix.readbook;

import android.os.AsyncTask;

import com.torberix.vipimage.AppSettings;

/**
 * 复制任务类
 */
class CopyTask extends AsyncTask 
{
	 final BookMover mover;
	 
	 CopyTask(BookMover mover)
	 {
		 this.mover = mover;
	 }
	 
     protected String copyInBackground(String...strings) 
     {   	   
    	 mover.copyBook(strings[0], strings[1]);
    	 return "";
     }

     protected void finishCopy(String result) 
     {
    	 AppSettings.isAutoUpdateFlag = true;
    	 mover.postMessage(1, "");
     }     
     
	/**
	 * execute must receive a String[] holding the source and then the target.
	 */
	protected Object doInBackground(Object[] params) 
	{
		return copyInBackground((String[])params);
	}
	
	protected void onPostExecute(Object result) 
    {
		finishCopy((String)result);
    }   
}
