/*
 * Click handler that opens ChapterActivity's author edit dialog through showAuthorEditDialog.
 */
package com.torberix.download;

import android.view.View;

class ChapterRefreshClickListener2
  implements View.OnClickListener
{
  final ChapterActivity activity;

  ChapterRefreshClickListener2(ChapterActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    this.activity.showAuthorEditDialog();
  }
}
