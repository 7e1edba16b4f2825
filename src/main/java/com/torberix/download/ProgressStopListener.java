/*
 * Stop button listener; stopDownload passes the press to the dialog's SearchStateListener as
 * onSearchStart.
 */
package com.torberix.download;

import android.view.View;

class ProgressStopListener
  implements View.OnClickListener
{
  final DownloadProgressDialog dialog;

  ProgressStopListener(DownloadProgressDialog paramDownloadProgressDialog)
  {
    this.dialog = paramDownloadProgressDialog;
  }

  @Override
  public void onClick(View v)
  {
    this.dialog.stopDownload();
  }
}
