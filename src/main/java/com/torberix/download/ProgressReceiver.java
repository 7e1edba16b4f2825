/*
 * Routes the three download broadcasts to the progress dialog. A title broadcast resets the rows
 * and the overall fields. A progress broadcast fills one thread row, and an update changes only
 * the overall fields.
 */
package com.torberix.download;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ProgressReceiver extends BroadcastReceiver
{
  final DownloadProgressDialog dialog;

  ProgressReceiver(DownloadProgressDialog paramDownloadProgressDialog)
  {
    this.dialog = paramDownloadProgressDialog;
  }

  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    String action = paramIntent.getAction();
    try
    {
      // Broadcasts that arrive while the dialog is hidden are dropped. Any exception, including
      // one from a null action, is logged so the receiver keeps working.
      if (this.dialog.isShowing())
      {
        if (action.equals("com.torberix.download.title"))
          this.dialog.resetFromIntent(paramIntent);
        else if (action.equals("com.torberix.download.progress"))
          this.dialog.updateThreadFromIntent(paramIntent);
        else if (action.equals("com.torberix.download.update"))
          this.dialog.updateFromIntent(paramIntent);
      }
    }
    catch (Exception localException)
    {
      ThrowableExtension.printStackTrace(localException);
    }
  }
}
