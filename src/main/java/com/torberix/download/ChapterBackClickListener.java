/*
 * Click handler that calls ChapterActivity.startUpdate each time its view is clicked.
 */
package com.torberix.download;

import android.view.View;

class ChapterBackClickListener implements View.OnClickListener
{
  final ChapterActivity activity;

  ChapterBackClickListener(ChapterActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    activity.startUpdate();
  }
}
