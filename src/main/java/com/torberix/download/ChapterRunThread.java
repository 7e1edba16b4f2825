/*
 * Calls ChapterActivity.clearAllChapters on its own thread, holding the activity weakly; nothing
 * happens if the activity has been collected, and exceptions are only printed.
 */
package com.torberix.download;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.ref.WeakReference;

class ChapterRunThread extends Thread
{
  private WeakReference activityRef;

  public ChapterRunThread(ChapterActivity activity)
  {
	activityRef = new WeakReference(activity);
  }

  public void run()
  {
	  ChapterActivity activity=(ChapterActivity)activityRef.get();
    if(activity==null) return;
    try
    {
      activity.clearAllChapters();
    }
    catch (Exception localException)
    {
      ThrowableExtension.printStackTrace(localException);
    }
  }
}
