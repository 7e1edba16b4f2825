/*
 * Dialog button that closes the dialog and then asks BookDownloadTask to delete the book, passing
 * the context that was captured at construction.
 */
package com.torberix.download;

import android.content.Context;
import android.content.DialogInterface;

class BookUpdateClearListener
  implements DialogInterface.OnClickListener
{
  final BookDownloadTask updateDialog;
  final Context context;

  BookUpdateClearListener(BookDownloadTask updateDialog, Context context)
  {
    this.updateDialog = updateDialog;
    this.context = context;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
    this.updateDialog.deleteBook(this.context);
  }
}
