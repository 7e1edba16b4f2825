package com.torberix.download;

import android.view.View;
import android.widget.AdapterView;

class ChapterOverItemClickListener
  implements AdapterView.OnItemClickListener
{
  final ChapterOverActivity activity;

  ChapterOverItemClickListener(ChapterOverActivity activity)
  {
    this.activity = activity;
  }

  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
    // Fixed menu positions: 0 and 1 call openChapterActivity with true and false, and 2 closes. Any other
    // position does nothing.
    switch (position)
    {
    case 0:
      this.activity.openChapterActivity(true);
      break;
    case 1:
      this.activity.openChapterActivity(false);
      break;
    case 2:
      this.activity.closeActivity();
    }
  }
}
