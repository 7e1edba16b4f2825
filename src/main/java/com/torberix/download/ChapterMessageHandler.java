package com.torberix.download;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.torberix.AareadApp;
import com.torberix.util.json.JsonObject;
import com.aareades.R;

import java.lang.ref.WeakReference;

/**
 * Dispatches by the integer "msgid" in the message data. "msg" carries the accompanying text.
 */
class ChapterMessageHandler extends Handler
{
  /**
   * Held weakly so that a pending message does not keep a closed activity in memory.
   */
  WeakReference activityRef;
  ChapterMessageHandler(ChapterActivity activity)
  {
	  activityRef = new WeakReference(activity);
  }
  public void handleMessage(Message msg)
  {
	ChapterActivity activity=(ChapterActivity)activityRef.get();
    // Messages are dropped once the activity is gone or finishing.
    if(activity==null||activity.isFinishing()) return;
    // Any exception from a branch is caught below, so a bad message never propagates out of
    // handleMessage.
    try
    {
      int i = msg.getData().getInt("msgid");
      String str = msg.getData().getString("msg");
      switch (i)
      {
      case 1000:
        activity.reloadBook();
        activity.retryCurrentChapter();
        break;
      case 201:
    	// 201 marks loading as in progress. The panel is shown only if a loading dialog exists and
    	// is not on screen.
    	ChapterActivity.loadFinished = false;
        activity.messageView.setText(str);
        if ((activity.loadingDialog != null) && (!activity.loadingDialog.isShowing()) && (activity.chapterPanel.getVisibility() != View.VISIBLE))
          activity.chapterPanel.setVisibility(View.VISIBLE);
        break;
      case 202:
    	// 202 marks loading as done. The cover refresh flag is consumed once.
    	ChapterActivity.loadFinished = true;
        if (activity.loadingDialog != null)
          activity.loadingDialog.dismiss();
        activity.messageView.setText(str);
        if (ChapterActivity.needRefreshCover)
        {
          ChapterActivity.needRefreshCover = false;
          activity.refreshCover();
        }
        if (activity.chapterPanel.getVisibility() == View.VISIBLE)
          activity.chapterPanel.setVisibility(View.GONE);
        break;
      case 999:
        activity.redownloadBook();
        break;
      case 1024:
        activity.closeBook();
        break;
      case 205:
        activity.messageView.setText(str);
        break;
      case 302:
        ChapterActivity.access$5000(activity, "");
        break;
      case 3:
        activity.loadBook();
        break;
      case 303:
        activity.reloadBook();
        break;
      case 204:
        ChapterActivity.access$5100(activity,AareadApp.getResourceText(R.string.t2), str);
        break;
      case 203:
        // Refresh only when the message names this activity's book path.
        if ((str != null) && (str.compareTo(activity.bookSavePath) == 0))
          activity.refreshChapters();
        break;
      case 503:
        // 503 carries JSON. It is ignored unless its booksavepath matches this book.
        if (str == null) break;
        JsonObject localObject = new JsonObject(str);
        if (localObject.getString("booksavepath").compareTo(activity.bookSavePath) != 0) break;
        ChapterActivity.access$4900(activity, localObject); break;
      case 2:
        activity.onBookLoaded();
      }
    }
    catch (Exception localException)
    {
      ThrowableExtension.printStackTrace(localException);
    }
  }
}
