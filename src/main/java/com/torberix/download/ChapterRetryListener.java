/*
 * Confirm-button listener that holds its owner, the prompt and a chapter index. It cancels the
 * prompt first, then calls readChapter with that index, so the prompt is already gone when the
 * truncate starts.
 */
package com.torberix.download;

import android.app.AlertDialog;
import android.view.View;

class ChapterRetryListener
  implements View.OnClickListener
{
  final BookDetailDialog owner;
  final AlertDialog dialog;
  final int chapterIndex;

  ChapterRetryListener(BookDetailDialog bookDetailDialog, AlertDialog alertDialog, int paramInt)
  {
    this.owner = bookDetailDialog;
    this.dialog = alertDialog;
    this.chapterIndex = paramInt;
  }

  @Override
  public void onClick(View v)
  {
    this.dialog.cancel();
    this.owner.readChapter(this.chapterIndex);
  }
}
