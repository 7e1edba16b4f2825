/*
 * Handles the positive button of the remove confirmation: it closes the dialog, shows the task's
 * progress UI in the stored context, then starts the background "remove" action.
 */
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
   * Progress is shown before startTask receives "remove".
   */
  public void onClick(DialogInterface dialog, int which)
  {
    // Cancelling first takes the confirmation off screen before the progress appears.
    dialog.cancel();
    this.updateDialog.showProgress(this.context);
    this.updateDialog.startTask("remove");
  }
}
