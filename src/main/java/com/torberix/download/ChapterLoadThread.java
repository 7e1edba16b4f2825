/*
 * Clears the chapters of the activity's book session on its own thread and then sends message 303.
 * The activity is held weakly, and if it is already gone, nothing runs.
 */
package com.torberix.download;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.ref.WeakReference;

class ChapterLoadThread extends Thread
{
  private WeakReference activityRef;
  public ChapterLoadThread(ChapterActivity activity)
  {
  	activityRef = new WeakReference(activity);
  }

  public void run()
  {
	ChapterActivity activity=(ChapterActivity)activityRef.get();
    if(activity==null) return; 
    try
    {
      activity.bookSession.clearChapters();
      activity.sendMessage(303, "");
    }
    catch (Exception localException)
    {
      ThrowableExtension.printStackTrace(localException);
      // On failure, 303 is not sent and the static loading flag is cleared.
      ChapterActivity.loading = false;
    }
  }
}
