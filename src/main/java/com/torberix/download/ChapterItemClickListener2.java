/*
 * Toggles a chapter in ChapterSelectDialog when its row is tapped: the row's check box flips, the
 * matching ChapterItem copies the new state, and the dialog recounts the selection for its confirm
 * button.
 */
package com.torberix.download;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.readbook.ChapterItem;
import com.torberix.readbook.ChapterListAdapter;

class ChapterItemClickListener2
  implements AdapterView.OnItemClickListener
{
  final ChapterSelectDialog selectDialog;

  ChapterItemClickListener2(ChapterSelectDialog selectDialog)
  {
    this.selectDialog = selectDialog;
  }

  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
    // The position is recorded even when the row has no view holder.
    this.selectDialog.lastClickPosition = position;
    try
    {
      ChapterItem chapterItem;
      // The row view's tag is its ItemViewHolder; a row without one is ignored.
      ChapterListAdapter.ItemViewHolder itemViewHolder = (ChapterListAdapter.ItemViewHolder)view.getTag();
      if (itemViewHolder != null)
      {
        itemViewHolder.checkBox.setChecked( !itemViewHolder.checkBox.isChecked());
        chapterItem = (ChapterItem)this.selectDialog.chapters.get(position);
        if (chapterItem != null)
        {
          // The item takes the box's state rather than toggling itself, so the two stay equal.
          chapterItem.checked = itemViewHolder.checkBox.isChecked();
          this.selectDialog.refreshCount();
        }
      }
    }
    catch (Exception localException)
    {
    
    }
  }
}
