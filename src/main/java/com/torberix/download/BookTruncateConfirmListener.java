/*
 * Confirms truncation: it closes the dialog, shows the task's progress UI and starts the
 * "truncate" action, which BookUpdateTask maps to removeMarked.
 */
package com.torberix.download;

import android.content.Context;
import android.content.DialogInterface;

class BookTruncateConfirmListener
  implements DialogInterface.OnClickListener
{
  final BookDownloadTask updateDialog;
  final Context context;

  BookTruncateConfirmListener(BookDownloadTask updateDialog, Context context)
  {
    this.updateDialog = updateDialog;
    this.context = context;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
    this.updateDialog.showProgress(this.context);
    this.updateDialog.startTask("truncate");
  }
}
