/*
 * Runs one named book action off the UI thread and reports when it finishes through
 * BookDownloadTask.sendMsg. doInBackground unwraps the single action string, and runAction
 * dispatches it to the matching BookDownloadTask operation. runAction returns the same string, so
 * onPostExecute can pick the completion message on the UI thread. Each run clears the task's
 * aborted flag first.
 */
package com.torberix.download;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.os.AsyncTask;

import com.torberix.AareadApp;
import com.aareades.R;

class BookUpdateTask extends AsyncTask
{
  final BookDownloadTask updateDialog;
  BookUpdateTask(BookDownloadTask param)
  {
    this.updateDialog = param;
  }

  protected String runAction(String[] params)
  {
    // Only the first argument is read, so execute must be given at least one.
    String action = params[0];
    updateDialog.aborted= false;
    // Any exception is printed and swallowed, so the action string is still returned and
    // onActionDone still runs.
    try
    {
      if ("delete".compareTo(action) == 0)
      {
    	  updateDialog.countBookFiles();
      }else if ("trancate".compareTo(action) == 0)
      {
    	  // "trancate" deletes the book files, while "truncate" below removes the marked chapters.
    	  updateDialog.deleteBookFiles();
      }else if ("auto".compareTo(action) == 0)
      {
        // 12 is sent and downloadPending runs only when loadChapterList returns 0.
        if (this.updateDialog.loadChapterList(updateDialog.info.bookPath) == 0){
          this.updateDialog.sendMsg(12, "");
          updateDialog.downloadPending();
        }
      } else if ("fresh".compareTo(action) == 0)
      {
        this.updateDialog.loadChapterList(updateDialog.info.bookPath);
      }else if ("update".compareTo(action) == 0)
      {
    	  // Status message 0 carries the text shown while the marked chapters download.
    	  updateDialog.sendMsg(0, AareadApp.getResourceText(R.string.kw));
    	  updateDialog.downloadMarked();
      } else if ("download".compareTo(action) == 0)
      {
    	  updateDialog.sendMsg(0, AareadApp.getResourceText(R.string.kx));
    	  updateDialog.downloadAll();
      } else if ("all".compareTo(action) == 0)
      {
    	  // "all" has no background work here
      } else if ("remove".compareTo(action) == 0)
      {
    	  updateDialog.saveMarkedChapters();
      } else if ("truncate".compareTo(action) == 0)
      {
    	  updateDialog.removeMarked();
      }
      else if ("updateandopen".compareTo(action) == 0)
      {
    	  updateDialog.sendMsg(0, AareadApp.getResourceText(R.string.kw));
    	  updateDialog.downloadMarked();
      }
    }
    catch (Exception localException)
    {
      ThrowableExtension.printStackTrace(localException);
    }
    return action;
  }

  protected void onActionDone(String action)
  {
    // -1 goes out for every action, even an unknown one, before the action's own message: 11 after
    // delete, 12 after fresh, 14 after updateandopen, 15 after trancate and 13 for every other
    // known action.
    this.updateDialog.sendMsg(-1, "");
    if ("delete".compareTo(action) == 0)
      this.updateDialog.sendMsg(11, "");
    else if ("auto".compareTo(action) == 0)
      this.updateDialog.sendMsg(13, "");
    else if ("fresh".compareTo(action) == 0)
    this.updateDialog.sendMsg(12, "");
    else if ("update".compareTo(action) == 0)
    this.updateDialog.sendMsg(13, "");
    else if ("download".compareTo(action) == 0)
    this.updateDialog.sendMsg(13, "");
    else if ("all".compareTo(action) == 0)
    this.updateDialog.sendMsg(13, "");
    else if ("remove".compareTo(action) == 0)
    this.updateDialog.sendMsg(13, "");
    else if ("truncate".compareTo(action) == 0)
    this.updateDialog.sendMsg(13, "");
    else if ("updateandopen".compareTo(action) == 0)
    this.updateDialog.sendMsg(14, "");
    else if ("trancate".compareTo(action) == 0)
    this.updateDialog.sendMsg(15, "");
  }

  protected Object doInBackground(Object[] arrayOfObject)
  {
    // The raw AsyncTask hands the action over in an Object[], which cannot be cast to String[].
    return runAction(new String[] { (String)arrayOfObject[0] });
  }

  protected void onPostExecute(Object paramObject)
  {
    // Runs on the UI thread with the string that runAction returned.
    onActionDone((String)paramObject);
  }
}
