/*
 * Click handler that calls ChapterActivity.openCurrentChapter each time its view is clicked.
 */
package com.torberix.download;

import android.view.View;

class ChapterRetryClickListener implements View.OnClickListener
{
  final ChapterActivity activity;

  ChapterRetryClickListener(ChapterActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    this.activity.openCurrentChapter();
  }
}
