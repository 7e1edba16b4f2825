/*
 * Confirm button of a ChapterActivity dialog: it dismisses the AlertDialog first, then calls
 * showSearchForChangeCover to open the cover search.
 */
package com.torberix.download;

import android.app.AlertDialog;
import android.view.View;

class ChapterDialogConfirmListener implements View.OnClickListener
{
  final AlertDialog dialog;
  final ChapterActivity activity;

  ChapterDialogConfirmListener(ChapterActivity activity, AlertDialog dialog)
  {
    this.activity = activity;
    this.dialog = dialog;
  }

  public void onClick(View v)
  {
    this.dialog.dismiss();
    this.activity.showSearchForChangeCover();
  }
}
