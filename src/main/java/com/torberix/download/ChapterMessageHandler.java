/*
 * Applies chapter and download messages to ChapterActivity, using the bundle's "msgid" as the key
 * and "msg" as the text. The activity is held weakly, and messages that arrive after it has been
 * collected or while it is finishing are dropped. Exceptions from any case are printed and
 * swallowed, and unknown ids do nothing.
 */
package com.torberix.download;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.torberix.AareadApp;
import com.torberix.util.json.JsonObject;
import com.aareades.R;

import java.lang.ref.WeakReference;

class ChapterMessageHandler extends Handler
{
  WeakReference activityRef;
  ChapterMessageHandler(ChapterActivity activity)
  {
	  activityRef = new WeakReference(activity);
  }
  public void handleMessage(Message msg)
  {
	ChapterActivity activity=(ChapterActivity)activityRef.get();
    if(activity==null||activity.isFinishing()) return;
    try
    {
      int i = msg.getData().getInt("msgid");
      String str = msg.getData().getString("msg");
      switch (i)
      {
      case 1000:
        // 1000 refreshes the list before opening the pending chapter.
        activity.showReloadedChapters();
        activity.openPendingChapter();
        break;
      case 201:
    	// 201 marks the static state not ready and shows the text; the chapter panel is made
    	// visible only when a loading dialog exists but is not showing.
    	ChapterActivity.sReady = false;
        activity.messageView.setText(str);
        if ((activity.loadingDialog != null) && (!activity.loadingDialog.isShowing()) && (activity.chapterPanel.getVisibility() != View.VISIBLE))
          activity.chapterPanel.setVisibility(View.VISIBLE);
        break;
      case 202:
    	// 202 marks the state ready, closes the loading dialog, runs a pending cover load once by
    	// clearing updatePending, then hides the chapter panel.
    	ChapterActivity.sReady = true;
        if (activity.loadingDialog != null)
          activity.loadingDialog.dismiss();
        activity.messageView.setText(str);
        if (ChapterActivity.updatePending)
        {
          ChapterActivity.updatePending = false;
          activity.loadCover();
        }
        if (activity.chapterPanel.getVisibility() == View.VISIBLE)
          activity.chapterPanel.setVisibility(View.GONE);
        break;
      case 999:
        activity.redownloadCover();
        break;
      case 1024:
        activity.exitActivity();
        break;
      case 205:
        activity.messageView.setText(str);
        break;
      case 302:
        activity.showTitle("");
        break;
      case 3:
        activity.initBookSession();
        break;
      case 303:
        activity.showReloadedChapters();
        break;
      case 204:
        activity.showAlert(AareadApp.getResourceText(R.string.t2), str);
        break;
      case 203:
        // 203 reloads only when the text equals this activity's bookSavePath; null is ignored.
        if ((str != null) && (str.compareTo(activity.bookSavePath) == 0))
          activity.reloadChapters();
        break;
      case 503:
        // 503 carries JSON and is applied only when its "booksavepath" equals this activity's
        // path, so messages for other books are skipped.
        if (str == null) break;
        JsonObject localObject = new JsonObject(str);
        if (localObject.getString("booksavepath").compareTo(activity.bookSavePath) != 0) break;
        activity.applyChapterJson(localObject); break;
      case 2:
        activity.showChapterList();
      }
    }
    catch (Exception localException)
    {
      ThrowableExtension.printStackTrace(localException);
    }
  }
}
