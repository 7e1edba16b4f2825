/*
 * Loads chapters for ChapterOverActivity in the background. onPreExecute shows the progress
 * indicator and doInBackground calls loadChapters. Then onPostExecute, or onCancelled, shows the
 * list and hides the progress indicator.
 */
package com.torberix.download;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.os.AsyncTask;

class ChapterOverLoadTask extends AsyncTask
{
  final ChapterOverActivity activity;

  ChapterOverLoadTask(ChapterOverActivity activity)
  {
    this.activity = activity;
  }

  protected Boolean runInBackground(Integer[] params)
  {
    try
    {
      this.activity.loadChapters();
    }
    catch (Exception e)
    {
      
    }
    // Load errors are ignored and true is always returned, so the list shows whatever was loaded.
    return Boolean.valueOf(true);
  }

  protected void finishLoad(Boolean result)
  {
    try
    {
      activity.showList();
      activity.hideProgress();
    }
    catch (Exception e)
    {
      ThrowableExtension.printStackTrace(e);
    }
  }

  protected Object doInBackground(Object[] arrayOfObject)
  {
    // The raw Object[] is copied into an Integer[]; runInBackground never reads the values.
    return runInBackground(java.util.Arrays.copyOf(arrayOfObject, arrayOfObject.length, Integer[].class));
  }

  protected void onCancelled()
  {
    try
    {
    	activity.showList();
    	activity.hideProgress();
    }
    catch (Exception localException)
    {
      ThrowableExtension.printStackTrace(localException);
    }
  }

  protected void onPostExecute(Object paramObject)
  {
    finishLoad((Boolean)paramObject);
  }

  protected void onPreExecute()
  {
    activity.showProgress();
  }
}
