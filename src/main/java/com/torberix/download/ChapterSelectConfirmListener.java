/*
 * Confirm button that calls confirmSelection, which closes the dialog and confirms it only if some
 * chapter is checked.
 */
package com.torberix.download;

import android.view.View;

class ChapterSelectConfirmListener
  implements View.OnClickListener
{
  final ChapterSelectDialog selectDialog;

  ChapterSelectConfirmListener(ChapterSelectDialog selectDialog)
  {
    this.selectDialog = selectDialog;
  }

  public void onClick(View view)
  {
    this.selectDialog.confirmSelection();
  }
}
