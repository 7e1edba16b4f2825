/*
 * Pause button listener; pauseDownload passes the press to the dialog's SearchStateListener as
 * onSearchStop.
 */
package com.torberix.download;

import android.view.View;

class ProgressPauseListener
  implements View.OnClickListener
{
  final DownloadProgressDialog dialog;

  ProgressPauseListener(DownloadProgressDialog paramDownloadProgressDialog)
  {
    this.dialog = paramDownloadProgressDialog;
  }

  @Override
  public void onClick(View v)
  {
    this.dialog.pauseDownload();
  }
}
