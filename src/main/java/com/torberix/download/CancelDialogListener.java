/*
 * Dialog button listener that cancels its dialog, whichever button was pressed.
 */
package com.torberix.download;

import android.content.DialogInterface;

final class CancelDialogListener
  implements DialogInterface.OnClickListener
{
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
