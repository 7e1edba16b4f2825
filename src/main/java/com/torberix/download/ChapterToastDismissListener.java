/*
 * When a dialog is dismissed before the chapters are ready, this brings back a hidden chapter
 * panel and shows a short toast; in every case it clears the global download-progress flag.
 */
package com.torberix.download;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.torberix.AareadApp;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

class ChapterToastDismissListener implements DialogInterface.OnDismissListener
{
  final ChapterActivity activity;

  ChapterToastDismissListener(ChapterActivity activity)
  {
    this.activity = activity;
  }

  public void onDismiss(DialogInterface dialog)
  {
    if (!ChapterActivity.sReady)
    {
      // 8 is View.GONE, so a panel that is only INVISIBLE stays as it is.
      if (this.activity.chapterPanel.getVisibility() == 8) {
        this.activity.chapterPanel.setVisibility(View.VISIBLE);
      }
      // 0 is Toast.LENGTH_SHORT.
      Toast.makeText(this.activity, AareadApp.getResourceText(R.string.cj), 0).show();
    }
    AppSettings.downloadProgressShown = false;
  }
}
