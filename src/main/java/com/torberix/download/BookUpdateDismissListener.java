/*
 * Closes the dialog and posts message 12 with empty text to BookDownloadTask, exactly as the
 * cancel and no buttons do.
 */
package com.torberix.download;

import android.content.DialogInterface;

class BookUpdateDismissListener
  implements DialogInterface.OnClickListener
{
  final BookDownloadTask updateDialog;

  BookUpdateDismissListener(BookDownloadTask updateDialog)
  {
    this.updateDialog = updateDialog;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
    this.updateDialog.sendMsg(12, "");
  }
}
