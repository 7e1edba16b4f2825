/*
 * Forwards a tapped chapter row's position to BookDetailDialog.showChapterConfirm. That call does
 * nothing until the dialog's cached download task exists.
 */
package com.torberix.download;

import android.view.View;
import android.widget.AdapterView;

class ChapterItemClickListener3
  implements AdapterView.OnItemClickListener
{
  final BookDetailDialog dialogOwner;

  ChapterItemClickListener3(BookDetailDialog paramBookDetailDialog)
  {
    this.dialogOwner = paramBookDetailDialog;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    this.dialogOwner.showChapterConfirm(position);
  }
}
