/*
 * Select-all check box handler that passes the box's new state to
 * ChapterSelectDialog.setAllChecked, which marks or clears every chapter.
 */
package com.torberix.download;

import android.widget.CompoundButton;

class ChapterSelectAllListener
  implements CompoundButton.OnCheckedChangeListener
{
  final ChapterSelectDialog selectDialog;

  ChapterSelectAllListener(ChapterSelectDialog selectDialog)
  {
    this.selectDialog = selectDialog;
  }

  public void onCheckedChanged(CompoundButton compoundButton, boolean dirty)
  {
    this.selectDialog.setAllChecked(dirty);
  }
}
