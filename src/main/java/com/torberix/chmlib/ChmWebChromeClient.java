/*
 * Copies the WebView's loading progress, which WebChromeClient reports from 0 to 100, into the CHM
 * reader's progressBar.
 */
package com.torberix.chmlib;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ChmWebChromeClient extends WebChromeClient
{
  final ChmBookActivity activity;

  ChmWebChromeClient(ChmBookActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress)
  {
    activity.progressBar.setProgress(newProgress);
  }
}
