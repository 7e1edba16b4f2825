/*
 * Dialog button that closes the dialog and sends message 12 with empty text to BookDownloadTask,
 * the same reply as the dismiss and no buttons.
 */
package com.torberix.download;

import android.content.DialogInterface;

class BookUpdateCancelListener
  implements DialogInterface.OnClickListener
{
  final BookDownloadTask updateDialog;

  BookUpdateCancelListener(BookDownloadTask updateDialog)
  {
    this.updateDialog = updateDialog;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
    this.updateDialog.sendMsg(12, "");
  }
}
