/*
 * When the dialog closes, by any route, this calls ChapterActivity.applyOptionsResult.
 */
package com.torberix.download;

import android.content.DialogInterface;

class ChapterDismissListener implements DialogInterface.OnDismissListener
{
  final ChapterActivity activity;

  ChapterDismissListener(ChapterActivity activity)
  {
    this.activity = activity;
  }

  public void onDismiss(DialogInterface dialog)
  {
    this.activity.applyOptionsResult();
  }
}
