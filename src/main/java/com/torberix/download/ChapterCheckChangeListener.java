/*
 * Forwards each checked-state change of a compound button to ChapterActivity.updateBookStatus,
 * passing the new value unchanged.
 */
package com.torberix.download;

import android.widget.CompoundButton;

class ChapterCheckChangeListener
  implements CompoundButton.OnCheckedChangeListener
{
  final ChapterActivity activity;

  ChapterCheckChangeListener(ChapterActivity activity)
  {
    this.activity = activity;
  }

  public void onCheckedChanged(CompoundButton compoundButton, boolean dirty)
  {
    this.activity.updateBookStatus(dirty);
  }
}
