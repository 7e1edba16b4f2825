/*
 * Click handler that asks ChapterActivity to show its download menu.
 */
package com.torberix.download;

import android.view.View;

class ChapterActionClickListener implements View.OnClickListener
{
  final ChapterActivity activity;

  ChapterActionClickListener(ChapterActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    this.activity.showDownloadMenu();
  }
}
