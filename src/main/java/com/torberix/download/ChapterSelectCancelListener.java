/*
 * Cancel button that closes ChapterSelectDialog unconfirmed, whatever chapters are checked.
 */
package com.torberix.download;

import android.view.View;

class ChapterSelectCancelListener
  implements View.OnClickListener
{
  final ChapterSelectDialog selectDialog;

  ChapterSelectCancelListener(ChapterSelectDialog selectDialog)
  {
    this.selectDialog = selectDialog;
  }

  public void onClick(View view)
  {
    this.selectDialog.finishWith(false);
  }
}
