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
    // Fixed menu positions: 0 and 1 call access$3000 with true and false, and 2 closes. Any other
    // position does nothing.
    switch (position)
    {
    case 0:
      ChapterOverActivity.access$3000(this.activity, true);
      break;
    case 1:
      ChapterOverActivity.access$3000(this.activity, false);
      break;
    case 2:
      this.activity.closeActivity();
    }
  }
}
