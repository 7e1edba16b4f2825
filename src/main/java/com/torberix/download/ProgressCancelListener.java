/*
 * Cancel button listener: closeDialog dismisses the progress dialog, then reports onSearchReset to
 * its listener.
 */
package com.torberix.download;

import android.view.View;

class ProgressCancelListener
  implements View.OnClickListener
{
  final DownloadProgressDialog dialog;

  ProgressCancelListener(DownloadProgressDialog paramDownloadProgressDialog)
  {
    this.dialog = paramDownloadProgressDialog;
  }

  @Override
  public void onClick(View v)
  {
    this.dialog.closeDialog();
  }
}
