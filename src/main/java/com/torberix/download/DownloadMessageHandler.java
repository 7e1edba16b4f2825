/*
 * Turns messages from a BookDownloadTask into UI work on the looper of the thread that built the
 * handler, choosing each action by the bundle's "msgid" int. Codes 10 to 15 call the task's notify
 * methods, and -1 and -2 dismiss any showing progress and wait dialogs. Code -4 aborts the task,
 * while 0 and 888 set the progress dialog text. The static currentSource keeps the last code-0
 * text for 888 to build on.
 */
package com.torberix.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class DownloadMessageHandler extends Handler
{
  /**
   * Weak, so the handler alone does not keep the task from being collected; each case expects it
   * to be still reachable.
   */
  WeakReference ownerRef;

  DownloadMessageHandler(BookDownloadTask paramBookDownloadTask)
  {
    ownerRef = new WeakReference(paramBookDownloadTask);
  }

  @Override
  public void handleMessage(Message msg)
  {
    Bundle bundle = msg.getData();
    // A bundle with no msgid reads as 0 and is handled as a progress text; unlisted codes do
    // nothing.
    int msgid = bundle.getInt("msgid");
    String msgstr;
    switch (msgid)
    {
    case -4:
      ((BookDownloadTask)ownerRef.get()).abort(true);
      break;
    case -2:
      if ((((BookDownloadTask)ownerRef.get()).progressDialog != null) && (((BookDownloadTask)ownerRef.get()).progressDialog.isShowing()))
        ((BookDownloadTask)ownerRef.get()).progressDialog.dismiss();
      if ((((BookDownloadTask)ownerRef.get()).waitDialog != null) && (((BookDownloadTask)ownerRef.get()).waitDialog.isShowing()))
        ((BookDownloadTask)ownerRef.get()).waitDialog.dismiss();
      break;
    case -1:
      if ((((BookDownloadTask)ownerRef.get()).progressDialog != null) && (((BookDownloadTask)ownerRef.get()).progressDialog.isShowing()))
        ((BookDownloadTask)ownerRef.get()).progressDialog.dismiss();
      if ((((BookDownloadTask)ownerRef.get()).waitDialog != null) && (((BookDownloadTask)ownerRef.get()).waitDialog.isShowing()))
        ((BookDownloadTask)ownerRef.get()).waitDialog.dismiss();
      break;
    case 0:
      msgstr = bundle.getString("msg");
      if ((((BookDownloadTask)ownerRef.get()).progressDialog != null) && (((BookDownloadTask)ownerRef.get()).progressDialog.isShowing()))
        ((BookDownloadTask)ownerRef.get()).progressDialog.setMessage(msgstr);
      // Stored even when the dialog is hidden, so a later 888 message still has a base line.
      BookDownloadTask.currentSource = msgstr;
      break;
    case 10:
      ((BookDownloadTask)ownerRef.get()).notifyBeforeBookDelete();
      break;
    case 11:
      ((BookDownloadTask)ownerRef.get()).notifyBookDelete();
      break;
    case 12:
      ((BookDownloadTask)ownerRef.get()).notifyChapterFresh();
      break;
    case 13:
      ((BookDownloadTask)ownerRef.get()).notifyChapterUpdate();
      break;
    case 14:
      ((BookDownloadTask)ownerRef.get()).notifyChapterUpdateAndOpen();
      break;
    case 15:
      ((BookDownloadTask)ownerRef.get()).notifyTruncate();
      break;
    case 888:
      // append to the last progress message
      msgstr = BookDownloadTask.currentSource + "\n" + bundle.getString("msg");
      if ((((BookDownloadTask)ownerRef.get()).progressDialog != null) && (((BookDownloadTask)ownerRef.get()).progressDialog.isShowing()))
        ((BookDownloadTask)ownerRef.get()).progressDialog.setMessage(msgstr);
      break;
    default:
      break;
    }
  }
}
