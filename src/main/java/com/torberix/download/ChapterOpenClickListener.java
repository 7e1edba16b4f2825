/*
 * Click handler that opens ChapterActivity's author dialog through showAuthorDialog.
 */
package com.torberix.download;

import android.view.View;

class ChapterOpenClickListener
  implements View.OnClickListener
{
  final ChapterActivity activity;

  ChapterOpenClickListener(ChapterActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    this.activity.showAuthorDialog();
  }
}
