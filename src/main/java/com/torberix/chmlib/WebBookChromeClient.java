/*
 * Copies page loading progress, 0 to 100, into ChmWebBookActivity's progressBar, the same job
 * ChmWebChromeClient does for ChmBookActivity.
 */
package com.torberix.chmlib;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebBookChromeClient extends WebChromeClient
{
  final ChmWebBookActivity activity;

  WebBookChromeClient(ChmWebBookActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress)
  {
    activity.progressBar.setProgress(newProgress);
  }
}
