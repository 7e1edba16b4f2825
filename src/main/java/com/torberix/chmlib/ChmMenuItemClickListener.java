/*
 * Dispatches taps in the reader's popup menu to activity actions by comparing the tapped item's
 * title with string resources. The first match wins, and a title that matches none does nothing.
 */
package com.torberix.chmlib;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.AareadApp;
import com.torberix.MenuItem2;
import com.aareades.R;

class ChmMenuItemClickListener implements AdapterView.OnItemClickListener
{
  final ChmBookActivity activity;

  ChmMenuItemClickListener(ChmBookActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView parent, View v, int position, long id)
  {
    MenuItem2 item=(MenuItem2)parent.getItemAtPosition(position);
    // Titles are compared as text, so the menu items must carry exactly these resource strings.
    if (AareadApp.getResourceText(R.string.ql).equals(item.title))
    {
      activity.zoomOut();
    }else if (AareadApp.getResourceText(R.string.qj).equals(item.title))
    {
      activity.zoomIn();
    }else if (AareadApp.getResourceText(R.string.cx).equals(item.title))
    {
      activity.goForward();
    }else if (AareadApp.getResourceText(R.string.cw).equals(item.title))
    {
      activity.goBack();
    }else if (AareadApp.getResourceText(R.string.qp).equals(item.title))
    {
      // Reload, bookmark and exit check for null and visibility, then close the popup before
      // acting. The zoom and navigation items above leave it open.
      if (activity.popupWindow!=null&&activity.popupWindow.isShowing())
        activity.popupWindow.dismiss();
      activity.reloadHome();
    }else if (AareadApp.getResourceText(R.string.qm).equals(item.title))
    {
      if (activity.popupWindow!=null&&activity.popupWindow.isShowing())
        activity.popupWindow.dismiss();
      activity.saveBookmark();
    }else if (AareadApp.getResourceText(R.string.qu).equals(item.title))
    {
      if (activity.popupWindow!=null&&activity.popupWindow.isShowing())
        activity.popupWindow.dismiss();
      activity.finish();
    }
  }
}
