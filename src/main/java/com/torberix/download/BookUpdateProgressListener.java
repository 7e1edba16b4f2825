/*
 * Dialog button that makes sure BookDownloadTask has a ProgressDialog and then sends it message
 * -4.
 */
package com.torberix.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

class BookUpdateProgressListener
  implements DialogInterface.OnClickListener
{
  final BookDownloadTask updateDialog;
  final Context context;

  BookUpdateProgressListener(BookDownloadTask updateDialog, Context context)
  {
    this.updateDialog = updateDialog;
    this.context = context;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    // The ProgressDialog is created lazily and reused on later clicks; unlike the other buttons,
    // this one does not cancel its own dialog.
    if (this.updateDialog.waitDialog == null)
      this.updateDialog.waitDialog = new ProgressDialog(this.context);
    this.updateDialog.sendMsg(-4, "");
  }
}
