/*
 * Cancels the dialog when the menu key goes down.
 */
package com.torberix.download;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BookUpdateKeyListener
  implements DialogInterface.OnKeyListener
{
  final BookDownloadTask updateDialog;

  BookUpdateKeyListener(BookDownloadTask updateDialog)
  {
    this.updateDialog = updateDialog;
  }

  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getAction() == KeyEvent.ACTION_DOWN))
      dialog.cancel();
    // Returning false leaves every key, including menu, to the dialog's default handling as well.
    return false;
  }
}
