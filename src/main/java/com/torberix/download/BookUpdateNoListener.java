/*
 * Negative answer: cancels the dialog and sends message 12 with empty text to BookDownloadTask,
 * the same result as cancel or dismiss.
 */
package com.torberix.download;

import android.content.DialogInterface;

class BookUpdateNoListener
  implements DialogInterface.OnClickListener
{
  final BookDownloadTask updateDialog;

  BookUpdateNoListener(BookDownloadTask updateDialog)
  {
    this.updateDialog = updateDialog;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
    this.updateDialog.sendMsg(12, "");
  }
}
