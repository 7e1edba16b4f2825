/*
 * Dialog button listener that cancels the dialog, then uses the stored context to open the system
 * wireless settings screen through the standard Android settings action.
 */
package com.torberix.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

final class WirelessSettingsListener
  implements DialogInterface.OnClickListener
{
  final Context context;

  WirelessSettingsListener(Context paramContext)
  {
    this.context = paramContext;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
    this.context.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
  }
}
