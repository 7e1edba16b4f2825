package com.torberix.download;

import android.content.Context;
import android.content.DialogInterface;

class BookRemoveConfirmListener
  implements DialogInterface.OnClickListener
{
  final BookDownloadTask updateDialog;
  final Context context;

  BookRemoveConfirmListener(BookDownloadTask updateDialog, Context context)
  {
    this.updateDialog = updateDialog;
    this.context = context;
  }

  /**
   * Progress is shown before access$3700 receives "remove".
   */
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
    this.updateDialog.showProgress(this.context);
    BookDownloadTask.access$3700(this.updateDialog, "remove");
  }
}
