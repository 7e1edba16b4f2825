/*
 * Click handler that only dismisses the given AlertDialog; the stored activity is not used here.
 */
package com.torberix.download;

import android.app.AlertDialog;
import android.view.View;

class ChapterDialogCancelListener implements View.OnClickListener
{
  final AlertDialog dialog;
  final ChapterActivity activity;

  ChapterDialogCancelListener(ChapterActivity activity, AlertDialog dialog)
  {
    this.activity = activity;
    this.dialog = dialog;
  }

  public void onClick(View v)
  {
    this.dialog.dismiss();
  }
}
